/*
 * A process-wide singleton that holds the registered diagnoses, runs them one after another and
 * reports progress. startDiagnose merges the registered list with a URL ping diagnose for the
 * config's TGS server URLs and with diagnoses the config loads, then resets them and sorts them by
 * execute order. The private execute runs them in sequence: a diagnose starts the next one from
 * its own result callback once it has delivered as many non-null results as its getTotal. Each
 * result feeds the progress listener, and status changes go to OnDiagnoseUpdate listeners. The
 * final callback stores the latest Result and sets the overall status. request and requestHttp let
 * diagnoses make HTTP calls, with request first trying an Invoker.
 */
package com.renrovan.aics.diagnose;

import android.content.Context;
import android.util.Log;

import com.renrovan.aics.diagnose.impl.UrlPingDiagnose;
import com.renrovan.aics.diagnose.listener.OnDiagnoseFinish;
import com.renrovan.aics.diagnose.listener.OnDiagnoseProgressChange;
import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;
import com.renrovan.aics.diagnose.listener.OnDiagnoseUpdate;
import com.renrovan.aics.diagnose.utils.D;
import com.renrovan.aics.http.HttpConnect;
import com.renrovan.aics.http.HttpHeaders;
import com.renrovan.aics.http.HttpResponse;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DiagnoseManager {
    private static final String TAG = "aics.NetworkDiagnoseSDK";

    /**
     * JSON keys and diagnose type names; CSharpDiagnose reads the same "size", "title", "sort",
     * "duration" and "id" keys.
     */
    public static final String LABEL_DIAGNOSE = "diagnose";
    public static final String LABEL_SIZE = "size";
    public static final String LABEL_TYPE = "type";
    public static final String LABEL_TITLE = "title";
    public static final String LABEL_SUCCEED = "succeed";
    public static final String LABEL_HTTP_CODE = "httpCode";
    public static final String LABEL_DATA = "data";
    public static final String LABEL_METHOD = "method";
    public static final String LABEL_HEADER = "header";
    public static final String LABEL_KEY = "key";
    public static final String LABEL_MESSAGE = "message";
    public static final String LABEL_UI = "ui";
    public static final String LABEL_START_TIME = "startTime";
    public static final String LABEL_DURATION = "duration";
    public static final String LABEL_TIMEOUT = "timeout";
    public static final String LABEL_URLS = "urls";
    public static final String LABEL_ID = "id";
    public static final String LABEL_SORT = "sort";

    public static final String LABEL_SOURCE = "source";

    public static final String TYPE_APP_BASE = "appBase";
    public static final String TYPE_PING_URL = "pingUrl";
    public static final String TYPE_PING_DOMAIN = "pingDomain";
    public static final String TYPE_NET_PUBLIC_IPS = "netPublicIPs";
    public static final String TYPE_NET_TEST = "netTest";
    public static final String TYPE_NET_DNS = "netDNS";
    public static final String TYPE_NET_TRACEROUTE = "netTraceRoute";
    public static final String TYPE_PARSE_DOMAIN = "parseDomain";
    public static final String TYPE_TCP_CONNECT = "tcpConnect";

    /**
     * Observers told whenever one diagnose changes status, and told with null when a whole run
     * ends.
     */
    private final List<OnDiagnoseUpdate> mListeners = new ArrayList<>();

    /**
     * Created eagerly and returned by getInstance; the constructor is private, so this is the only
     * instance.
     */
    private static final DiagnoseManager mDiagnoseManager = new DiagnoseManager();

    private Invoker mInvoker;
    private Result mLatestResult;
    /**
     * Replaced by the sorted working list at each start. A run's callbacks compare their own list
     * with this field by identity, so a later start silences an older run's callbacks.
     */
    private List<IDiagnose> mDiagnoses;
    private Config mConfig;
    /**
     * Overall run status, kept apart from each diagnose's own status.
     */
    private int mStatus = AICSDiagnose.STATUS_IDLE;

    private DiagnoseManager() {

    }

    public boolean addListener(OnDiagnoseUpdate listener) {
        if (mListeners != null && listener != null) {
            synchronized (mListeners) {
                // A listener already present by equals is refused, and false is returned.
                if (!mListeners.contains(listener)) {
                    return mListeners.add(listener);
                }
            }
        }
        return false;
    }

    /**
     * Walks the diagnoses in order. A positive match returns that diagnose, a negative one stops
     * the search and yields null, and zero moves on to the next.
     */
    public IDiagnose findDiagnose(Matcher matcher) {
        if (mDiagnoses != null && matcher != null) {
            synchronized (mDiagnoses) {
                for (IDiagnose diagnose : mDiagnoses) {
                    int result = matcher.onMatch(diagnose);
                    if (result < 0) break;
                    if (result > 0) return diagnose;
                }
            }
        }
        return null;
    }

    public boolean removeListener(OnDiagnoseUpdate listener) {
        if (mListeners != null && listener != null) {
            synchronized (mListeners) {
                return mListeners.remove(listener);
            }
        }
        return false;
    }

    public boolean addDiagnose(AICSDiagnose diagnose) {
        if (diagnose != null) {
            // The list is created on the first add.
            List<IDiagnose> diagnoses = mDiagnoses != null ? mDiagnoses : new ArrayList<>();
            mDiagnoses = diagnoses;
            boolean rntValue = false;
            synchronized (mDiagnoses) {
                Log.d(TAG, "Add android diagnose." + diagnose);
                // Because AICSDiagnose equality is by name, a second diagnose with an existing
                // name is not added and false is returned.
                if (!mDiagnoses.contains(diagnose)) {
                    rntValue = mDiagnoses.add(diagnose);
                }
            }
            return rntValue;
        }
        return false;
    }

    public boolean removeDiagnose(IDiagnose diagnose) {
        boolean rntValue = false;
        if (mDiagnoses != null) {
            synchronized (mDiagnoses) {
                // A null argument means remove everything, and it also resets the overall status
                // to idle.
                if (diagnose != null) {
                    Log.d(TAG, "Remove one diagnose." + diagnose);
                    mDiagnoses.remove(diagnose);
                    rntValue = true;
                } else {
                    rntValue = true;
                    Log.d(TAG, "Remove all diagnoses.");
                    mStatus = AICSDiagnose.STATUS_IDLE;
                    mDiagnoses.clear();
                }
            }
        }
        return rntValue;
    }

    public boolean setInvoker(Invoker invoker) {
        mInvoker = invoker;
        return true;
    }

    public boolean setConfig(Config config) {
        mConfig = config;
        return true;
    }

    /**
     * Runs the runnable on a new thread and returns false only for null.
     */
    public final boolean execute(Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        new Thread(runnable).start();
        return true;
    }

    /**
     * Sorts ascending by execute order, so the TGS server ping, set to Integer.MAX_VALUE below,
     * sorts last.
     */
    private final Comparator<IDiagnose> mDiagnoseComparator = (o1, o2) -> Integer.compare(o1.getExecuteOrder(), o2.getExecuteOrder());

    public boolean startDiagnose(Context context, Config config, OnDiagnoseProgressChange onDiagnoseProgressChange, OnDiagnoseFinish onDiagnoseFinish) {
        // Only one run at a time: a start during a run returns false and fires no callbacks.
        if (getStatus() == AICSDiagnose.STATUS_EXECUTING) {
            Log.d(TAG, "Not need start diagnose while already executing diagnose." + config);
            return false;
        }
        // The given config falls back to the stored one, then to a new default, and becomes the
        // stored config.
        config = config != null ? config : mConfig;
        config = config != null ? config : new Config();
        mConfig = config;

        mStatus = AICSDiagnose.STATUS_EXECUTING;
        // Starts as not succeeded; only the normal finish callback marks it succeeded.
        final Result result = new Result().setSucceed(false);
        Log.d(TAG, "Start diagnose.");
        final long startTime = System.currentTimeMillis();
        // Works on a copy, so the additions below do not touch the registered list until the copy
        // is swapped in.
        final List<IDiagnose> diagnoses = mDiagnoses != null ? new ArrayList<>(mDiagnoses) : new ArrayList<>();
        try {
            result.setStartTime(startTime);
            final JSONArray data = new JSONArray();
            final List<KeyValue> tgsServerUrls = config.getTGSServerUrls();
            // -1 marks a missing URL list; like an empty list, it adds no ping diagnose.
            int tgsServerSize = tgsServerUrls != null ? tgsServerUrls.size() : -1;
            D.D("Collect tgs server check url." + tgsServerSize);
            if (tgsServerSize > 0) {
                UrlPingDiagnose urlPingDiagnose = new UrlPingDiagnose(tgsServerUrls);
                urlPingDiagnose.setExecuteOrder(Integer.MAX_VALUE)
                        .setName(ResourceUtil.getString(context, "tgs_aics_diagnose_tgs_servers"));
                // Skipped when a diagnose with the same name is already in the list.
                if (!diagnoses.contains(urlPingDiagnose)) {
                    diagnoses.add(urlPingDiagnose);
                }
            }

            // Each object the config hands back is added if it is an IDiagnose not already
            // present; the callback always returns 0.
            config.loadConfigDiagnose(caller -> {
                if (caller != null && caller instanceof IDiagnose && !diagnoses.contains(caller)) {
                    diagnoses.add((IDiagnose) caller);
                }
                return 0;
            });
            // Results, status and a cancel are reset before the run so that state left from an
            // earlier run cannot affect isAllSucceed.
            for (IDiagnose aicsDiagnose : diagnoses) {
                if (aicsDiagnose != null && aicsDiagnose instanceof AICSDiagnose) {
                    ((AICSDiagnose) aicsDiagnose).cleanResults();
                    aicsDiagnose.setStatus(AICSDiagnose.STATUS_IDLE);
                    aicsDiagnose.cancel(false);
                }
            }
            // Collections.sort is stable, so diagnoses with equal order keep the order in which
            // they were added.
            Collections.sort(diagnoses, mDiagnoseComparator);
            mDiagnoses = diagnoses;
            D.D("Sort diagnoses list." + diagnoses.size());
            // The sum of the non-negative totals is the progress denominator; for example, totals
            // 3, -1 and 2 give 5.
            final int total = countTotal(diagnoses);
            // A one-element array so the anonymous callback can increment it.
            final int[] counter = new int[]{0};
            // Returns true when a diagnose was started. It returns false when none had items, and
            // in that case the finish callback has already run with interrupted false.
            return execute(context, diagnoses, 0, config, new OnDiagnoseResultUpdate() {
                @Override
                public void onDiagnoseResultUpdate(Result resultItem) {
                    // Results from a run that a newer start has replaced are dropped. The count is
                    // taken under the data lock, so each progress call gets a distinct value.
                    if (resultItem != null && isObjectSame(mDiagnoses, diagnoses)) {
                        synchronized (data) {
                            data.put(resultItem);
                            int count = ++counter[0];
                            if (onDiagnoseProgressChange != null) {
                                onDiagnoseProgressChange.onDiagnoseProgressChanged(count, total, resultItem);
                            }
                        }
                    }
                }
            }, new OnDiagnoseFinish() {
                @Override
                public void onDiagnoseFinish(boolean interrupted, Result finishedResult) {
                    if (isObjectSame(mDiagnoses, diagnoses)) {
                        // succeed true here only means the run completed; whether every diagnose
                        // passed is given by the overall status from isAllSucceed.
                        result.setSucceed(true)
                                .setDuration(System.currentTimeMillis() - startTime)
                                .setData(data);
                        mLatestResult = result;
                        mStatus = isAllSucceed() ? AICSDiagnose.STATUS_EXECUTE_SUCCEED : AICSDiagnose.STATUS_EXECUTE_FAILED;
                        Log.d(TAG, "Finish diagnose." + interrupted);
                        if (onDiagnoseFinish != null) {
                            onDiagnoseFinish.onDiagnoseFinish(interrupted, result);
                        }
                        // Null tells listeners that the whole run ended rather than one diagnose.
                        notifyDiagnoseUpdate(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception before the list became mDiagnoses also ends this run: it is the one
            // executing, since a start is refused while another executes.
            if (isObjectSame(mDiagnoses, diagnoses) || mStatus == AICSDiagnose.STATUS_EXECUTING) {
                Log.d(TAG, "Exception diagnose.e=" + e);
                mStatus = AICSDiagnose.STATUS_EXECUTE_FAILED;
                result.setDuration(System.currentTimeMillis() - startTime).setSucceed(false);
                result.setMessage("Exception diagnose.e=" + e);
                if (onDiagnoseFinish != null) {
                    onDiagnoseFinish.onDiagnoseFinish(false, result);
                }
                notifyDiagnoseUpdate(null);
            }
        }
        // Reached only after an exception above.
        return false;
    }

    private int countTotal(List<IDiagnose> diagnoses) {
        int total = 0;
        if (diagnoses != null) {
            for (IDiagnose diagnose : diagnoses) {
                int size = diagnose != null ? diagnose.getTotal() : 0;
                // Negative totals count as zero.
                total += size < 0 ? 0 : size;
            }
        }
        return total;
    }

    /**
     * Runs diagnoses[index] and chains to index+1 from its last result callback, so the chain goes
     * on in whatever thread delivers that result. A bad index, the end of the list or a null entry
     * ends the run through onDiagnoseFinish with interrupted false and a null result.
     */
    private boolean execute(Context context, final List<IDiagnose> diagnoses, final int index, Config config, final OnDiagnoseResultUpdate onDiagnoseResultUpdate, OnDiagnoseFinish onDiagnoseFinish) {
        if (diagnoses == null || index < 0) {
            onDiagnoseFinish.onDiagnoseFinish(false, null);
            return false;
        } else if (index >= diagnoses.size()) {
            onDiagnoseFinish.onDiagnoseFinish(false, null);
            return false;
        } else {
            IDiagnose aicsDiagnose = diagnoses.get(index);
            if (aicsDiagnose == null) {
                onDiagnoseFinish.onDiagnoseFinish(false, null);
                return false;
            } else {
                final int total = aicsDiagnose.getTotal();
                // A diagnose with no items is skipped, and the one after it starts.
                if (total <= 0) {
                    D.D("Not need execute diagnose while total empty." + index + "/" + total + " " + aicsDiagnose);
                    return execute(context, diagnoses, index + 1, config, onDiagnoseResultUpdate, onDiagnoseFinish);
                } else if (!isExist(aicsDiagnose)) {
                    D.D("Diagnose canceled while not exist." + index + "/" + total + " " + aicsDiagnose);
                    onDiagnoseFinish.onDiagnoseFinish(false, null);
                    return false;
                } else {
                    final int[] counter = new int[]{0};
                    aicsDiagnose.setStatus(AICSDiagnose.STATUS_EXECUTING);
                    notifyDiagnoseUpdate(aicsDiagnose);
                    // Starts true and is ANDed with each result's success, so one failed result
                    // marks the whole diagnose failed.
                    final boolean[] succeed = new boolean[]{true};
                    aicsDiagnose.execute(context, config, this, new OnDiagnoseResultUpdate() {
                        @Override
                        public void onDiagnoseResultUpdate(Result result) {
                            boolean isFinish;
                            // Counting and the finish check share the diagnose's lock, so only one
                            // callback sees the count equal total. With a total of 3, the third
                            // non-null result finishes the diagnose; null results never count.
                            synchronized (aicsDiagnose) {
                                if (result != null) {
                                    counter[0] += 1;
                                    succeed[0] &= result.isSucceed();
                                }
                                isFinish = total == counter[0];
                            }
                            // The result is forwarded before the status change and before the next
                            // step, so the progress count includes the last item before the run
                            // moves on.
                            onDiagnoseResultUpdate.onDiagnoseResultUpdate(result);
                            if (isFinish) {
                                aicsDiagnose.setStatus(succeed[0] ? AICSDiagnose.STATUS_EXECUTE_SUCCEED : AICSDiagnose.STATUS_EXECUTE_FAILED);
                                notifyDiagnoseUpdate(aicsDiagnose);
                                // An interrupted diagnose ends the run here, and the remaining
                                // diagnoses never start.
                                if (aicsDiagnose.isInterrupted()) {
                                    onDiagnoseFinish.onDiagnoseFinish(true, result);
                                } else {
                                    execute(context, diagnoses, index + 1, config, onDiagnoseResultUpdate, onDiagnoseFinish);
                                }
                            }
                        }
                    });
                    return true;
                }
            }
        }
    }

    private void notifyDiagnoseUpdate(IDiagnose diagnose) {
        if (mListeners != null) {
            synchronized (mListeners) {
                // Listeners are called in the notifying thread while the list is locked.
                for (OnDiagnoseUpdate listener : mListeners) {
                    listener.onDiagnoseUpdate(diagnose);
                }
            }
        }
    }

    public String request(String method, String url) {
        // The Invoker gets the first try. A null reply falls back to a direct HTTP request, whose
        // RequestResponse is converted to a string.
        String response = mInvoker != null ? mInvoker.invokeNetwork(method, url) : null;
        if (response != null) {
            D.D("Use diagnose network invoker to request." + method);
            return response;
        }
        RequestResponse rsp = requestHttp(method, url);
        return rsp != null ? rsp.toString() : null;
    }

    public RequestResponse requestHttp(String method, String url) {
        // Only URLs containing a scheme separator are requested; anything else, null included,
        // gives a failed response with the message "Url invalid".
        if (url != null && url.contains("://")) {
            HttpConnect connect = new HttpConnect.Builder()
                    .method(method.toUpperCase())
                    .url(url)
                    .build();
            if (connect == null) {
                D.D("Fail diagnose request http while android connect null." + url);
                return new RequestResponse().setSucceed(false)
                        .setMessage("Android connect null.");
            }
            try {
                HttpResponse httpResponse = connect.doConnect();
                RequestResponse httpRsp = new RequestResponse();
                // A null HTTP response still yields a RequestResponse, with succeed false and code
                // -1.
                boolean succeed = httpResponse != null && httpResponse.isSuccess();
                int code = httpResponse != null ? httpResponse.getResponseCode() : -1;
                String responseData = httpResponse != null ? httpResponse.asString() : null;
                HttpHeaders headers = httpResponse != null ? httpResponse.getHeaders() : null;
                HashMap mapHeaders = headers != null ? headers.getHeaderMaps() : null;
                return httpRsp.setSucceed(succeed)
                        .putHeaders(mapHeaders)
                        .setHttpCode(code)
                        .setData(responseData);
            } catch (Exception exception) {
                exception.printStackTrace();
                D.D("Exception diagnose request http." + "e=" + exception);
                return new RequestResponse().setSucceed(false)
                        .setMessage("Exception diagnose request http." + "e=" + exception);
            }
        } else {
            D.D("Fail diagnose request http while url invalid." + url);
        }
        return new RequestResponse().setSucceed(false)
                .setMessage("Url invalid");
    }

    private boolean isObjectSame(Object o1, Object o2) {
        // Compares by identity; null on either side never matches, so nothing matches before a
        // list exists.
        return o1 != null && o2 != null && o1 == o2;
    }

    public Config getConfig() {
        return mConfig;
    }

    public Result getLatestResult() {
        return mLatestResult;
    }

    /**
     * Membership uses equals, so a different instance with the same name also counts as present.
     */
    public boolean isExist(IDiagnose diagnose) {
        if (diagnose == null) {
            return false;
        } else if (mDiagnoses != null) {
            synchronized (mDiagnoses) {
                return mDiagnoses.contains(diagnose);
            }
        }
        return false;
    }

    /**
     * Only sets each diagnose's cancel flag; the running chain is not stopped here.
     */
    public boolean cancelAll() {
        if (mDiagnoses != null) {
            synchronized (mDiagnoses) {
                for (IDiagnose diagnose : mDiagnoses) {
                    if (diagnose != null) {
                        diagnose.cancel(true);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Idle or executing diagnoses do not count against success. Only a failed status makes this
     * false, and an empty or missing list gives true.
     */
    public boolean isAllSucceed() {
        if (mDiagnoses != null) {
            for (IDiagnose diagnose : mDiagnoses) {
                int status = diagnose != null ? diagnose.getStatus() : AICSDiagnose.STATUS_IDLE;
                if (status == AICSDiagnose.STATUS_EXECUTE_SUCCEED) {
                    continue;
                } else if (status == AICSDiagnose.STATUS_EXECUTE_FAILED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns a copy, so callers cannot change the manager's list.
     */
    public final List<IDiagnose> getAllDiagnoses() {
        return mDiagnoses != null ? new ArrayList<>(mDiagnoses) : new ArrayList<>();
    }

    public static DiagnoseManager getInstance() {
        return mDiagnoseManager;
    }

    public final int getStatus() {
        return mStatus;
    }
}
