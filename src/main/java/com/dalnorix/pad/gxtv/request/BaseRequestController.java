/*
 * Loads the app's base data at startup, one step after another. It announces loading, then probes
 * the in-network portal URL. If the probe succeeds it records App.isInNet = true and uses that
 * portal; if it fails, the flag is false and the outside portal is used. The main config request
 * comes next, then the EPG request. When the EPG succeeds, the base parameters are marked ready
 * and collects and records are synced. Each step starts only from the previous step's success
 * callback, so the order is fixed. A failure in either request ends the chain.
 */
package com.dalnorix.pad.gxtv.request;

import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.entity.N1AMain;
import com.dalnorix.pad.gxtv.entity.N3A3EPG;
import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.module.Notification;
import com.dalnorix.pad.gxtv.module.RecordManager;
import com.dalnorix.pad.gxtv.utils.ConnectivityDiagnose;

public final class BaseRequestController {

    public void start() {
        Notification.deliverBaseUrlLoading();
        final String inNetUrl = "http://portal-in.example:8098/cms/n1_a.php";
        new ConnectivityDiagnose(inNetUrl).whileDiagnose(new ConnectivityDiagnose.OnConnectivityListener() {
            @Override
            public void onSuccess() {
                App.isInNet = true;
                requestMain(inNetUrl);
            }

            @Override
            public void onError() {
                App.isInNet = false;
                // Used only when the in-network probe fails, and the same n1_a.php path is
                // requested on the outside host.
                requestMain("http://portal-out.example:8098/cms/n1_a.php");
            }
        });
    }

    private void requestMain(String url) {
        APIParams main = new N1AMain(url)
                .setOnRequestListener(new OnGeneralRequestAdapter<N1AMain.Response>() {
                    @Override
                    public void onSuccess(N1AMain.Response response) {
                        // The main response is stored before the EPG request starts, so that
                        // request runs with the main config already in place.
                        BaseParamsProvider.getInstance().addFrom(response);
                        epg();
                    }

                    @Override
                    public void onError(Exception exception) {
                        notifyError();
                    }
                });
        APIManager.getInstance().doRequest(main);
    }

    private void epg() {
        APIParams epg = new N3A3EPG().setOnRequestListener(new OnEPGRequestAdapter() {
            @Override
            public void onSuccess(N3A3EPG.Response epg) {
                BaseParamsProvider.getInstance().addFrom(epg);
                // Marked ready only after the EPG is stored. From then on, notifyError no longer
                // reports failures.
                BaseParamsProvider.getInstance().updateReadyStatus();
                syncCollectsAndRecords();
            }

            @Override
            public void onError(Exception exception) {
                notifyError();
            }
        });
        APIManager.getInstance().doRequest(epg);
    }

    private void syncCollectsAndRecords() {
        // sync collect/record etc
        CollectManager.getInstance().sync();
        RecordManager.getInstance().sync();
    }

    private void notifyError() {
        // Error code 101 goes out only while the base data is not ready, so late failures after a
        // successful load stay silent.
        if (!BaseParamsProvider.getInstance().isReady()) {
            // only notify not complete
            Notification.deliverBaseRequestComplete(101);
        }
    }
}
