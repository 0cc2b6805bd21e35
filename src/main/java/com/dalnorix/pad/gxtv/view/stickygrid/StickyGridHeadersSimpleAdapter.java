package com.dalnorix.pad.gxtv.view.stickygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Just improve a interface of ListAdapeter.By this interface,you can specify a 
 * header view for StickyGridHeaderView ,return View you want to Display when it
 * accurs in top of StickyGridHeadersGrid.
 *
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter{

	/**
	 * group each of data by LowIndex,for instance:
	 * 
	 * int[] headId = {0,0,0,1,1,2,2,2,2,3,3,4,4,4,4};
	 * --------------------------------------------
	 * headId[0] = 0;
	 * headId[1] = 0;
	 * headId[2] = 0;
	 * headId[3] = 1;
	 * headId[4] = 1;
	 * headId[5] = 2;
	 * headId[6] = 2;
	 * headId[7] = 2;
	 * headId[8] = 2;
	 * headId[9] = 3;
	 * headId[10] = 3;
	 * headId[11] = 4;
	 * headId[12] = 4;
	 * headId[13] = 4;
	 * headId[14] = 4;
	 * 
	 * @param position is a real position like a normal list.
	 * @return 
	 */
	long getHeaderId(int position);
	
	/**
	 * return a header view for display
	 * @param position
	 * @param convertView 
	 * @param parent
	 * @return
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
	
}
