package com.dalnorix.pad.gxtv.view.stickygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * specify your data structure, for display you .Different with 
 * StickyGridHeadersSimpleAdapter Interface,data struture should
 * not contain a header view, you should specify every header 
 * count one by one. for example,like this:
 * <code>
 *     header[0]={"A","B","C"};
 * </code>	
 * <code>
 *     header[1]={"D","E","F"};
 * </code>	
 * <code>
 *      header[2]={"G","H"};
 * </code>	
 * so the getNumHeaders() will return 3,and the getCountForHeader(int header) return
 * the item count of that header (3, 3 and 2 here).
 *
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
    
	/**
     * return how many groups of data should display at a time
     * @return
     */
    int getNumHeaders();
    
    /**
     * return this header(index in header) countainer's data display count
     * @param header
     * @return
     */
    int getCountForHeader(int header);
    
    /**
     * return header layout by index
     * @param header
     * @param convertView
     * @param parent
     * @return
     */
    View getHeaderView(int header, View convertView, ViewGroup parent);
}
