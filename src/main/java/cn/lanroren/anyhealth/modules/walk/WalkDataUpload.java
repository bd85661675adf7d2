/*
 * Uploads pedometer history from DataManager to the server as method 3122 requests queued on
 * SFAccessQueue. synchStepData first decides whether to sync at all, using an optional one-hour
 * throttle and a network check, and records the attempt in ShareUtil preferences. It then walks
 * every stored day: today is sent as totals only, and each earlier day later than the saved
 * synchto date is sent with per-segment detail. buildUploadParams turns one day's data into the
 * query-style parameter string, and synchto moves forward as history uploads succeed, so later
 * runs skip days already sent.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.pedometer.DataManager;

import java.util.Calendar;

public class WalkDataUpload {
    /**
     * Returns an empty string when DataManager has no totals for dateTime, and callers treat that
     * as nothing to upload. Indices 4 to 9 are cast to int before being multiplied by 60, so the
     * fraction is dropped first: 12.7 becomes 12 and is sent as 720.
     */
    private static String buildUploadParams(DataManager dataManager, String dateTime, String guid, boolean needSpec)
    {
        StringBuilder sbUploadPara = new StringBuilder("");
        float[] fdatas = dataManager.getHistoryData(dateTime);
        if (fdatas != null) {
            sbUploadPara.append("method=3122");
            sbUploadPara.append("&guid=").append(guid);
            sbUploadPara.append("&dtCLSJ=").append(dateTime);
            sbUploadPara.append("&iSBLX=").append(50);
            sbUploadPara.append("&iSJBS=").append((int) fdatas[0]);
            sbUploadPara.append("&iBXJL=").append((int) fdatas[1]);
            sbUploadPara.append("&dblRLXH=").append(fdatas[2]);
            sbUploadPara.append("&dblBMR=").append(fdatas[3]);
            sbUploadPara.append("&iHDSJ=").append((int) fdatas[4] * 60);
            sbUploadPara.append("&iKXSJ=").append((int) fdatas[5] * 60);
            sbUploadPara.append("&iZCHD=").append((int) fdatas[6] * 60);
            sbUploadPara.append("&iZCKX=").append((int) fdatas[7] * 60);
            sbUploadPara.append("&iYXSJ=").append((int) fdatas[8] * 60);
            sbUploadPara.append("&iZCYX=").append((int) fdatas[9] * 60);
            sbUploadPara.append("&dblHDXH=").append(fdatas[10]);
            sbUploadPara.append("&dblKXXH=").append(fdatas[11]);
            // When needSpec is set, each row of getHistorySpec adds one entry to six
            // comma-separated lists. Column 0 goes to aiHDZT, columns 1 and 2 (times 60) to aiKSSJ
            // and aiJSSJ, columns 3 and 4 to aiSJBS and aiBXJL, and column 5 to adblRLXH.
            if (needSpec) {
                StringBuilder sbKSSJ = new StringBuilder();
                StringBuilder sbJSSJ = new StringBuilder();
                StringBuilder sbHDZT = new StringBuilder();
                StringBuilder sbSJBS = new StringBuilder();
                StringBuilder sbBXJL = new StringBuilder();
                StringBuilder sbDblRLXH = new StringBuilder();
                float[][] fSpecDatas = dataManager.getHistorySpec(dateTime);
                if (fSpecDatas != null && fSpecDatas.length > 0)
                    for (int i = 0; i < fSpecDatas.length; i++) {
                        sbKSSJ.append((int)fSpecDatas[i][1] * 60);
                        sbKSSJ.append(",");
                        sbJSSJ.append((int)fSpecDatas[i][2] * 60);
                        sbJSSJ.append(",");
                        sbHDZT.append((int)fSpecDatas[i][0]);
                        sbHDZT.append(",");
                        sbSJBS.append((int)fSpecDatas[i][3]);
                        sbSJBS.append(",");
                        sbBXJL.append((int)fSpecDatas[i][4]);
                        sbBXJL.append(",");
                        sbDblRLXH.append(fSpecDatas[i][5]);
                        sbDblRLXH.append(",");
                    }
                // The lists are appended only if at least one row existed, and each drops its
                // trailing comma: rows with column 1 values 8 and 9 give aiKSSJ=480,540.
                if(!TextUtils.isEmpty(sbKSSJ.toString())) {
                    sbUploadPara.append("&aiKSSJ=").append(sbKSSJ.toString().substring(0, sbKSSJ.length()
                            - 1));
                    sbUploadPara.append("&aiJSSJ=").append(sbJSSJ.toString().substring(0, sbJSSJ.length()
                            - 1));
                    sbUploadPara.append("&aiHDZT=").append(sbHDZT.toString().substring(0, sbHDZT.length
                            () - 1));
                    sbUploadPara.append("&aiSJBS=").append(sbSJBS.toString().substring(0, sbSJBS.length
                            () - 1));
                    sbUploadPara.append("&aiBXJL=").append(sbBXJL.toString().substring(0, sbBXJL.length
                            () - 1));
                    sbUploadPara.append("&adblRLXH=").append(sbDblRLXH.toString().substring(0, sbDblRLXH.length() - 1));
                }
            }
        }
        return sbUploadPara.toString();
    }

    /**
     * checkInterval turns on the one-hour throttle; without it, a sync runs whenever the network
     * is available.
     */
    public static void synchStepData(final Context context, boolean checkInterval,boolean immediatelySynch){
        DataManager dataManager = DataManager.getInstance(context);
        final ShareUtil shareUtil = new ShareUtil(context, "SFAnyhealth");
        boolean needSynch = true;
        if (checkInterval) {
            //判断上次同步时间和当前时间至少相隔1小时
            needSynch = false;
            Calendar curTime = Calendar.getInstance();
            Calendar lastTime = Calendar.getInstance();
            // With no saved time the default lies far in the past, so a first call passes. The gap
            // is counted in whole hours, so 59 minutes gives 0 and the sync is skipped.
            lastTime.setTime(SFDateUtil.getDateByFormat(shareUtil.getStringValue("lastsynchtime", "2014-10-01 00:00:00"), "yyyy-MM-dd HH:mm:ss"));
            long diff = curTime.getTimeInMillis() - lastTime.getTimeInMillis();
            if (diff / (1000 * 60 * 60) >= 1) {
                needSynch = true;
            }
        }
        if (!needSynch) {
            return;
        }
        // Without a connection a toast is shown and nothing is recorded, so the next call tries
        // again.
        if (!SFMobileUtil.isConn(context))
        {
            Toast.makeText(context, R.string.Net_message,Toast.LENGTH_SHORT).show();
            return;
        }
        int synccount =shareUtil.getIntValue("synccount",0);
        // The counter and lastsynchtime are written before any request is queued, so the throttle
        // restarts from this attempt even if every upload later fails.
        shareUtil.setIntValue("synccount",synccount+1);
        shareUtil.setStringValue("lastsynchtime", SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
        // Days after this date count as not yet uploaded; it is read once so a failure can restore
        // it.
        final String synchto = shareUtil.getStringValue("synchto", "2014-10-01");
        // A one-element array lets the anonymous callbacks share and change the flag. After any
        // history upload fails, later successes in this run stop advancing synchto.
        final boolean[] historyFailed = {false};
        String[] historyDates = dataManager.getHistoryDay();
        Calendar current = Calendar.getInstance();
        String strdate = SFDateUtil.getStringByFormat(current.getTime(), "yyyy-MM-dd");
        // Formatting and reparsing moves current to midnight; only its yyyy-MM-dd string is
        // compared with each stored day.
        current.setTime(SFDateUtil.getDateByFormat(strdate,"yyyy-MM-dd"));
        if (historyDates != null) {
            for (int i = 0; i < historyDates.length; i++) {
                if (SFDateUtil.getStringByFormat(current.getTime(), "yyyy-MM-dd").equals(historyDates[i]))//如果是当天则判断
                {
                    // Today is sent with totals only and never touches synchto, so it is resent on
                    // every sync.
                    String todayParams = buildUploadParams(dataManager,historyDates[i],shareUtil.getStringValue("guid", ""), false);
                    if (!TextUtils.isEmpty(todayParams))
                    SFAccessQueue.getInstance().setOnTextCall("3122", context, todayParams, null,true,false,new SFResonseListener() {
                        @Override
                        protected void onSuccess(Object o) {
                            shareUtil.setStringValue("lastodaysynchtime", SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
                        }

                        @Override
                        protected void onFailure(String mestring) {
                            Toast.makeText(context, mestring, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (TextUtils.isEmpty(synchto)||SFDateUtil.getDateByFormat(synchto, "yyyy-MM-dd").before(SFDateUtil.getDateByFormat(historyDates[i], "yyyy-MM-dd"))) {
                    final String date =  historyDates[i];
                    // The parameters are built once without detail only to check that the day has
                    // totals, then rebuilt with detail for the request.
                    if (!TextUtils.isEmpty(buildUploadParams(dataManager,historyDates[i],shareUtil.getStringValue("guid", ""), false)))
                        SFAccessQueue.getInstance().setOnTextCall("3122", context, buildUploadParams(dataManager,historyDates[i],shareUtil.getStringValue("guid", ""), true), null,true,false,new SFResonseListener() {
                            @Override
                            protected void onSuccess(Object o) {
                                // Success moves synchto to this day unless a history upload in
                                // this run has already failed.
                                if (!historyFailed[0])
                                    shareUtil.setStringValue("synchto", date);
                                shareUtil.setStringValue("lasthistorysynchtime", SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
                            }

                            @Override
                            protected void onFailure(String mestring) {
                                historyFailed[0] = true;
                                // A failure restores the synchto read at the start, so the days
                                // after it are retried on the next sync.
                                shareUtil.setStringValue("synchto", synchto);
                                Toast.makeText(context, mestring, Toast.LENGTH_SHORT).show();
                            }
                        });
                }
            }
        }
    }
}
