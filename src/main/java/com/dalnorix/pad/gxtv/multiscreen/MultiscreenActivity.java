/*
 * Remote-control screen for set-top boxes found on the network. It keeps a list of set-top boxes
 * taken from MultiscreenManager and lets the user pick one. It sends key presses and seek
 * positions to the manager's current device and shows that device's playback progress. Two
 * background sources feed the main-thread mHandler: a Timer posts MSG_TIMER_NOTIFY every 5 seconds
 * to rebuild the list and reselect a device, and a polling thread queries the device state every 2
 * seconds and posts the parsed reply as MSG_GET_STATUS. Each command and query first checks that
 * the current device is online, and the selected device is held by the MultiscreenManager
 * singleton.
 */
package com.dalnorix.pad.gxtv.multiscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.IEventDispatcher;
import com.dalnorix.library.dlna.MultiscreenManager;
import com.dalnorix.library.dlna.OnDispatchListener;
import com.dalnorix.library.dlna.Tools;
import com.dalnorix.library.dlna.event.KeyEvent;
import com.dalnorix.library.dlna.event.ProgressEvent;
import com.dalnorix.library.dlna.event.QueryStateEvent;
import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.AbsReceiverActivity;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.obdezo.agility.util.UIUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 远程控制
 *
 * @ClassName: MultiscreenActivity
 */
public class MultiscreenActivity extends AbsReceiverActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = MultiscreenActivity.class.getSimpleName();
    /**
     * Created by startRefreshTimer from onCreate and cancelled by stopRefreshTimer in onDestroy;
     * while non-null a periodic refresh task is scheduled.
     */
    private Timer timer;
    private static final int MSG_TIMER_NOTIFY = 0x01;
    /**
     * Carries the Map parsed from a state query in msg.obj, which is null when parsing the reply
     * failed.
     */
    private static final int MSG_GET_STATUS = 0x345;
    private View mCircleView;
    private ImageView mCircleContorlView;
    private Button mTargetDeviceView;
    /**
     * Created on the first click of the device button. Its adapter wraps mDevices itself, so
     * refilling that list changes what the popup shows.
     */
    private SpinnerDropDownItems mDevicesDropDownItemsView;
    private SeekBar mProgressSeeker;
    /**
     * Holds only devices whose type contains STB or stb. It is cleared and refilled in place,
     * never replaced, so the popup adapter keeps pointing at the same list.
     */
    private List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
    /**
     * Last fromUser value seen by onProgressChanged; onStopTrackingTouch reads it so that only a
     * drag sends a seek, not progress set by the status handler.
     */
    boolean fromUser;
    private View refreshImg;
    private View progressImg;
    private RotateAnimation loadingAnima;
    /**
     * Written on the main thread and read by the polling thread, hence volatile; the loop stops
     * once it turns false.
     */
    private volatile boolean isRunningForGetStatus;
    private boolean isRefreshing;

    public static void forward(Context context) {
        Intent intent = new Intent(context, MultiscreenActivity.class);
        context.startActivity(intent);
    }

    public static void forwardForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, MultiscreenActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    };

    /**
     * Runs on the main thread through mHandler, so it may touch views even when the message came
     * from the timer or the polling thread.
     */
    private void processMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIMER_NOTIFY:
                updateDeviceList();
                break;
            // Posted once from init with a 100 ms delay; it reveals the control circle.
            case 819:// 延迟显示控制圆盘
                mCircleView.setVisibility(View.VISIBLE);
                break;
            case MSG_GET_STATUS:
                try {
                    // If the reply could not be parsed, args is null and args.toString() throws,
                    // which lands in the catch and disables the bar.
                    Map<String, String> args = (Map<String, String>) msg.obj;
                    Log.d(TAG, args.toString());
                    // Enabled before the values are checked; every rejected case below goes to the
                    // catch, which disables it again.
                    mProgressSeeker.setEnabled(true);
                    int time_len = Integer.parseInt(args.get("time_len"));
                    int now_pos = Integer.parseInt(args.get("now_pos"));
                    String type = args.get("type");
                    // Live and time-shift types, a length of 0 or less, or a negative position are
                    // rejected, and a missing key makes parseInt(null) throw; all of these reset
                    // progress to 0 and disable the bar. Example: type vod, time_len 3600, now_pos
                    // 120 gives max 3600 and progress 120.
                    if ("tstv".equals(type) || "live".equals(type) || time_len <= 0 || now_pos < 0) {
                        throw new Exception("type or len not support");
                    }
                    mProgressSeeker.setMax(time_len);
                    mProgressSeeker.setProgress(now_pos);
                } catch (Exception e) {
                    mProgressSeeker.setProgress(0);
                    mProgressSeeker.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiscreen);
        init();
        // The first refresh tick comes 5 seconds after creation, so until then the device label
        // keeps its layout text.
        startRefreshTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first onStart starts the one polling thread. The flag is cleared only in onDestroy, so
        // that thread runs until then.
        if (!isRunningForGetStatus) {
            isRunningForGetStatus = true;
            loopGetDeviceStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the polling thread leave its loop at its next check, at most one
        // 2-second sleep later.
        isRefreshing = false;
        isRunningForGetStatus = false;
        // Stops further MSG_TIMER_NOTIFY posts so no refresh runs after destruction.
        stopRefreshTimer();
    }

    @Override
    protected void onPageUpdate(int type) {

    }

    /**
     * Binds views and listeners. The four direction buttons and OK get both a touch listener,
     * which swaps the circle image, and a click listener, which sends the key; onTouch returns
     * false so the click still fires. The seek bar starts disabled until a valid status reply
     * arrives.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        mCircleContorlView = (ImageView) findViewById(R.id.circle_contorl);
        mCircleView = findViewById(R.id.circle_view);
        mTargetDeviceView = (Button) findViewById(R.id.btn_devices);
        mProgressSeeker = (SeekBar) findViewById(R.id.seeker_progress);
        mProgressSeeker.setEnabled(false);
        mProgressSeeker.setOnSeekBarChangeListener(this);

        findViewById(R.id.btn_contorl_ok).setOnTouchListener(this);
        findViewById(R.id.btn_contorl_up).setOnTouchListener(this);
        findViewById(R.id.btn_contorl_down).setOnTouchListener(this);
        findViewById(R.id.btn_contorl_left).setOnTouchListener(this);
        findViewById(R.id.btn_contorl_right).setOnTouchListener(this);

        for (int id : new int[]{R.id.btn_back, R.id.btn_devices, R.id.btn_contorl_menu, R.id.btn_contorl_back,
                R.id.btn_contorl_keyboard, R.id.btn_contorl_down, R.id.btn_contorl_left, R.id.btn_contorl_up,
                R.id.btn_contorl_right, R.id.btn_contorl_ok}) {
            findViewById(id).setOnClickListener(this);
        }

        refreshImg = findViewById(R.id.img_refresh);
        // Rebuilds the list from the manager at once but, unlike a timer tick, does not reselect a
        // device.
        refreshImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLoading();
                refreshMultiCastDevice();
                stopLoading();
            }
        });

        progressImg = findViewById(R.id.img_progress);
        // Rotates from 0 to 358 degrees about the image centre, one turn per second at constant
        // speed, repeating until stopLoading cancels it.
        loadingAnima = new RotateAnimation(0, 358, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        loadingAnima.setInterpolator(new LinearInterpolator());
        loadingAnima.setDuration(1000);
        loadingAnima.setRepeatCount(Animation.INFINITE);
        mHandler.sendEmptyMessageDelayed(819, 100);
    }

    /**
     * Hides the refresh icon and spins the progress image in its place; stopLoading undoes each
     * step.
     */
    private void startLoading() {
        refreshImg.setVisibility(View.GONE);
        progressImg.setVisibility(View.VISIBLE);
        progressImg.setAnimation(loadingAnima);
        loadingAnima.startNow();
    }

    private void stopLoading() {
        refreshImg.setVisibility(View.VISIBLE);
        progressImg.setVisibility(View.GONE);
        progressImg.clearAnimation();
        loadingAnima.cancel();
    }

    /**
     * 更新设备列表
     *
     * @Title: updateDeviceList
     * @return void 返回类型
     */
    private void updateDeviceList() {
        refreshMultiCastDevice();
        autoSelectDevice();
    }

    /**
     * 刷新设备列表
     *
     * @Title: refreshMultiCastDevice
     * @return void 返回类型
     */
    private void refreshMultiCastDevice() {
        // Cleared first, so a null or empty result from the manager leaves the list empty and the
        // device button then opens nothing.
        mDevices.clear();
        List<DeviceInfo> devices = MultiscreenManager.getInstance(App.instance).getMulticastDevices();
        Log.i("Test", "设备：" + devices);
        if (devices != null && devices.size() != 0) {
            for (DeviceInfo deviceInfo : devices) {
                //把机顶盒设备添加到设备列表
                if (deviceInfo.getDeviceType().contains("STB") || deviceInfo.getDeviceType().contains("stb")) {
                    mDevices.add(deviceInfo);
                }
            }
        }
        // An open drop-down shows the rebuilt list.
        if (mDevicesDropDownItemsView != null) {
            mDevicesDropDownItemsView.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 自动选择设备
     *
     * @return void 返回类型
     * @Title: autoSelectDevice
     */
    private void autoSelectDevice() {
        // Keeps the current device while it is online. Otherwise it takes the first set-top box of
        // mDevices, the list just rebuilt. With no devices, only the label changes and the
        // manager's current device is left as it was.
        if (Tools.checkDeviceOnlineById(App.instance, (MultiscreenManager.getInstance(App.instance).getCurrentDevice()))) {
            selectRemoteDevice(MultiscreenManager.getInstance(App.instance).getCurrentDevice());
        } else if (mDevices.size() > 0) {
            selectRemoteDevice(mDevices.get(0));
        } else {
            selectRemoteDevice(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Each control button maps to one key name sent by sendKey; the back button closes the
        // screen and the device button opens the popup.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_devices:// 设备列表
                // The popup opens only when at least one set-top box is known.
                if (mDevices != null && mDevices.size() > 0) {
                    showDevicesList();
                }
                break;

            case R.id.btn_contorl_menu:// 菜单
                sendKey("VK_HOMEPAGE");
                break;

            case R.id.btn_contorl_back:// 返回
                sendKey("VK_RETURN");
                break;

            case R.id.btn_contorl_keyboard:// 键盘
                // Passes the manager's current device under the key device, which
                // MultiscreenInputActivity reads back in onCreate.
                Intent intent = new Intent(this, MultiscreenInputActivity.class);
                intent.putExtra("device", MultiscreenManager.getInstance(App.instance).getCurrentDevice());
                startActivity(intent);
                break;

            case R.id.btn_contorl_down:
                sendKey("VK_DOWN");
                break;

            case R.id.btn_contorl_left:
                sendKey("VK_LEFT");
                break;

            case R.id.btn_contorl_up:
                sendKey("VK_UP");
                break;

            case R.id.btn_contorl_right:
                sendKey("VK_RIGHT");
                break;

            case R.id.btn_contorl_ok:
                sendKey("VK_ENTER");
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press shows the highlighted circle image for the touched button, and release or an
        // outside touch restores the normal image; the click handling sends the key.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.btn_contorl_down:
                    mCircleContorlView.setImageDrawable(getResources().getDrawable(
                            R.drawable.down_focus));
                    break;

                case R.id.btn_contorl_left:
                    mCircleContorlView.setImageDrawable(getResources().getDrawable(
                            R.drawable.left_focus));
                    break;

                case R.id.btn_contorl_up:
                    mCircleContorlView.setImageDrawable(getResources().getDrawable(
                            R.drawable.up_focus));
                    break;

                case R.id.btn_contorl_right:
                    mCircleContorlView.setImageDrawable(getResources().getDrawable(
                            R.drawable.right_focus));
                    break;

                case R.id.btn_contorl_ok:
                    mCircleContorlView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ok_focus));
                    break;

                default:
                    break;
            }
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_OUTSIDE) {
            mCircleContorlView.setImageDrawable(getResources().getDrawable(
                    R.drawable.normal_focus));
        }
        // Returning false leaves the event unconsumed, so the button's click listener still runs.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the bar's value, which uses the same units as time_len and now_pos from the status
        // reply.
        if (fromUser) {
            Log.d(TAG, "progress=" + seekBar.getProgress());
            seekTime(seekBar.getProgress());
        }
    }

    /**
     * 选择设备
     *
     * @param device
     * @return void 返回类型
     * @Title: selectRemoteDevice
     */
    private void selectRemoteDevice(DeviceInfo device) {
        // With null only the label changes; the manager keeps whatever device was current before.
        if (device == null) {
            mTargetDeviceView.setText(R.string.txt_multi_err_no_device);
        } else {
            MultiscreenManager.getInstance(App.instance).setCurrentDevice(device);
            mTargetDeviceView.setText(getString(R.string.txt_multi_target) + device.getDeviceName());
        }
    }

    /**
     * Focusable popup listing mDevices by name; tapping a row makes that device current and closes
     * the popup.
     */
    private class SpinnerDropDownItems extends PopupWindow {

        private ListView mList;
        private ArrayAdapter<DeviceInfo> adapter;

        public SpinnerDropDownItems(Context context, int width, int height) {
            super(context);
            setWidth(width);
            setHeight(height);
            setFocusable(true);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_down));
            mList = new ListView(context);
            mList.setSelector(android.R.color.transparent);
            mList.setCacheColorHint(getResources().getColor(
                    android.R.color.transparent));
            mList.setVerticalScrollBarEnabled(false);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The adapter and mDevices are the same list, so the tapped position names the
                    // device shown in that row.
                    selectRemoteDevice(adapter.getItem(position));
                    dismiss();
                }
            });
            // Shares mDevices, so refreshMultiCastDevice only needs notifyDataSetChanged for the
            // popup to follow.
            adapter = new SimpleDeviceAdapter(context, mDevices);
            mList.setAdapter(adapter);
            setContentView(mList);
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            super.showAsDropDown(anchor, xoff, yoff);
        }

        private class SimpleDeviceAdapter extends ArrayAdapter<DeviceInfo> {

            public SimpleDeviceAdapter(Context context, List<DeviceInfo> datas) {
                super(context, R.layout.item_device, datas);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_device, null);
                }
                TextView mTxtDeviceNamesView = (TextView) convertView.findViewById(R.id.text1);
                mTxtDeviceNamesView.setText(getItem(position).getDeviceName());
                return convertView;
            }

        }
    }

    /**
     * The popup width is fixed at first creation: the button parent's width minus xoff on each
     * side, shown xoff in from its left edge. Example: a 720 px parent with xoff at 16 px gives a
     * 688 px popup.
     */
    private void showDevicesList() {
        int xoff = UIUtils.dip2px(this, 8);
        View targetView = (View) mTargetDeviceView.getParent();
        if (mDevicesDropDownItemsView == null) {
            int width = targetView.getWidth();
            mDevicesDropDownItemsView = new SpinnerDropDownItems(this, width - xoff * 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDevicesDropDownItemsView.showAsDropDown(targetView, xoff, 0);
    }

    /**
     * Fire-and-forget: the null listener means the reply is not read. If the current device is not
     * online, only a toast is shown.
     */
    private void sendKey(String key_code) {
        if (Tools.checkDeviceOnlineById(App.instance, MultiscreenManager.getInstance(App.instance).getCurrentDevice())) {
            IEventDispatcher dispatcher = MultiscreenManager.getInstance(App.instance).getEventDispatcher();
            dispatcher.dispatchEvent(MultiscreenManager.getInstance(App.instance).getCurrentDevice(), new KeyEvent(key_code), null);
            Log.i("Test", "请求地址:" + key_code);
        } else {
            Toast.makeText(this, R.string.txt_multi_err_target, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the position from the seek bar as a ProgressEvent to the current device; same online
     * check and toast as sendKey.
     */
    private void seekTime(int time) {
        if (Tools.checkDeviceOnlineById(App.instance, MultiscreenManager.getInstance(App.instance).getCurrentDevice())) {
            IEventDispatcher dispatcher = MultiscreenManager.getInstance(App.instance).getEventDispatcher();
            dispatcher.dispatchEvent(MultiscreenManager.getInstance(App.instance).getCurrentDevice(), new ProgressEvent(time), null);
            Log.i("Test", "请求地址:发送进度" + time);
        } else {
            Toast.makeText(this, R.string.txt_multi_err_target, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Background loop: sleep 2 seconds, then query state if the current device is online. A
     * successful reply is parsed and posted to mHandler even when parsing failed, so
     * processMessage can disable the bar. A dispatch error is only printed, and the bar keeps its
     * last state.
     */
    private void loopGetDeviceStatus() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRunningForGetStatus) {
                    try {
                        Thread.sleep(2000);
                        if (Tools.checkDeviceOnlineById(App.instance, MultiscreenManager.getInstance(App.instance).getCurrentDevice())) {
                            IEventDispatcher dispatcher = MultiscreenManager.getInstance(App.instance).getEventDispatcher();
                            dispatcher.dispatchEvent(MultiscreenManager.getInstance(App.instance).getCurrentDevice(), new QueryStateEvent(), new OnDispatchListener() {

                                @Override
                                public void onDispatchSuccess(String result) {
                                    Map<String, String> args = null;
                                    try {
                                        args = parserDeviceStatusResult(new StringBufferInputStream(result));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Posting through mHandler moves the view update to the main
                                    // thread, whatever thread runs this callback.
                                    Message.obtain(mHandler, MSG_GET_STATUS, args).sendToTarget();
                                }

                                @Override
                                public void onDispatchError(Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Collects every arg element into a map, using its first attribute as key and its second as
     * value; attribute names are ignored, so their order matters. Example: an arg with attributes
     * time_len and 3600 yields time_len mapped to 3600. A repeated key keeps the later value, and
     * with no arg elements the map is empty.
     */
    private Map<String, String> parserDeviceStatusResult(InputStream inStream)
            throws Exception {
        Map<String, String> args = new HashMap<String, String>();
        XmlPullParser mParser = Xml.newPullParser();
        mParser.setInput(inStream, "UTF-8");
        String name = null;
        int event_type = mParser.getEventType();
        while (event_type != XmlPullParser.END_DOCUMENT) {
            name = mParser.getName();
            switch (event_type) {
                case XmlPullParser.START_TAG:
                    if ("arg".equals(name)) {
                        args.put(mParser.getAttributeValue(0), mParser.getAttributeValue(1));
                    }
                    break;
                default:
                    break;
            }
            event_type = mParser.next();
        }
        return args;
    }

    /**
     * Cancels any earlier timer first, so at most one refresh task runs. The timer thread only
     * posts a message and leaves the work to the main thread.
     */
    private void startRefreshTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.obtainMessage(MSG_TIMER_NOTIFY).sendToTarget();
            }
        }, 5000, 5000);
    }

    private void stopRefreshTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
