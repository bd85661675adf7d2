/*
 * Shows a biological-age assessment report as a PDF, keyed by the PGID extra. A copy already
 * cached under Constant.Report_ROOTDIR opens at once in MuPDFActivity. Otherwise the server is
 * asked for the report with method 3314; on success a progress dialog appears while DownloadThread
 * runs DownPDF off the main thread and then opens the file. The worker thread signals handler when
 * done, and handler closes the dialog, so the dialog, handler and pdfId fields are shared between
 * the two threads.
 */
package cn.lanroren.anyhealth.modules.bioage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BioAgeReportActivity extends BaseActivity {

    private ProgressDialog progressDialog;

    private Handler handler;

    /**
     * Set from the PGID extra in onCreate and used to name the cached file; for example, id 7
     * gives 生理年龄评估7.pdf.
     */
    private int pdfId = 1;


    /**
     * Returns the report directory joined to the given name by plain concatenation, with no
     * separator added. It first creates the directory, including any missing parents, if the
     * directory does not exist.
     */
    private String buildReportPath(String url) {//生成报告文件路径

        String path = Constant.Report_ROOTDIR + url;
        File file = new File(Constant.Report_ROOTDIR);

        if (!file.exists()) {

            file.mkdirs();
        }

        return path;
    }

    /**
     * Only the final name is checked, so a leftover .tmp file does not count as a cached report.
     */
    private boolean reportExists() {

        File file = new File(Constant.Report_ROOTDIR + "生理年龄评估" + pdfId + ".pdf");
        return file.exists();
    }

    public void DownPDF(String url1) throws Exception {

        URL url = new URL(url1);
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        // Data goes to a .tmp name and is renamed only after the read loop ends, so a download cut
        // off mid-loop leaves nothing under the final name. For example, id 7 writes
        // 生理年龄评估7.pdf.tmp.
        String path = buildReportPath("生理年龄评估" + pdfId + ".pdf" + ".tmp");
        //读取的总长度
        double totalSize = 0;
        //每次读取的缓冲大小值
        byte[] buff = new byte[8192];
        //每次读取的值
        int readLen = 0;
        //记录下载的时间
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // If the response is not a PDF, nothing is written and the method returns normally.
            conn = (HttpURLConnection) url.openConnection();

            //只有在响应为 "application/pdf"才开启下载PDF过程
            if (conn.getContentType().toLowerCase().startsWith("application/pdf")) {
                //读取此次的大小
                totalSize = conn.getContentLength();

                //文件保存路径下
                bis = new BufferedInputStream(url.openStream());
                bos = new BufferedOutputStream(new FileOutputStream(path));

                double already = 0;
                while ((readLen = bis.read(buff)) > -1) {

                    bos.write(buff, 0, readLen);

                    already += readLen;

                    // Percent done is floored; after 4096 of 8192 bytes, 4096/8192*100 gives 50.
                    int result = (int) Math.floor((already / totalSize) * 100);
                    progressDialog.setProgress(result);
                }
                File file = new File(path);
                // Cutting at the last dot drops the .tmp suffix, turning 生理年龄评估7.pdf.tmp into
                // 生理年龄评估7.pdf.
                file.renameTo(new File(path.substring(0, path.lastIndexOf("."))));//下载完成后，重命名文件
                bos.flush();
                bos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is rethrown after printing, so DownloadThread skips showPDF.
            throw e;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);

        // PGID must be a decimal integer string; parseInt throws NumberFormatException for other
        // text or for a null extra.
        pdfId = Integer.parseInt(getIntent().getStringExtra("PGID"));

        if (reportExists()) {
            showPDF(Constant.Report_ROOTDIR + "生理年龄评估" + pdfId + ".pdf");
        } else {

            SFAccessQueue.getInstance().setOnTextCall("3314", this, "method="
                    + "3314" + "&iLSID=" + pdfId + "&guid=" + getGUID(), null, true, true,
                    new SFResonseListener() {
                        @Override
                        protected void onSuccess(Object data) {
                            if (data != null) {
                                JSONObject jsonObject = (JSONObject) data;
                                try {
                                    // The dialog is built only on a successful reply, and that is
                                    // also the only path that starts DownloadThread, using the
                                    // PDF_FILE URL.
                                    if (jsonObject.getBoolean("Result")) {
                                        //创建 ProgressDialog 对象
                                        progressDialog = new ProgressDialog(BioAgeReportActivity.this);

                                        //设置进度条风格，风格为长形，有标题，有进度条
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                                        //设置 ProgressDialog 的图标
                                        progressDialog.setIcon(R.mipmap.ic_launcher);

                                        //设置 ProgressDialog 的标题显示
                                        progressDialog.setTitle("提示");

                                        //设置 ProgressDialog 显示的内容
                                        progressDialog.setMessage("评估报告读取中，请稍等....");

                                        //设置 ProgressDialog 的进度条是否不明确
                                        progressDialog.setProgress(0);
                                        progressDialog.setIndeterminate(false);

                                        //设置 ProgressDialog 的下载进度条是否可以使用后退键取消
                                        progressDialog.setCancelable(true);

                                        //显示 ProgressDialog
                                        progressDialog.show();
                                        new DownloadThread(jsonObject.getString("PDF_FILE")).start();
                                    } else {
                                        toast(jsonObject.getString("Message"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    toast(R.string.Load_Error);
                                } catch (Exception e) {
                                    // Exceptions other than JSONException are printed without a
                                    // toast.
                                    e.printStackTrace();
                                }
                            } else {
                                toast(R.string.Load_Error);
                            }
                        }
                    });

        }
        // Created in onCreate on the main thread, so handleMessage runs there. It is triggered
        // only by DownloadThread, which starts only after progressDialog is assigned.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.cancel();
                progressDialog.setProgress(0);
            }
        };
    }

    public void showPDF(String path) {

        // The path is parsed as a Uri and sent with ACTION_VIEW to MuPDFActivity. This screen then
        // finishes, so back returns to the caller.
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        startActivity(intent);
        finish();
    }

    class DownloadThread extends Thread {

        private String url;

        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // showPDF runs only when DownPDF returns without throwing. The handler message is
                // sent in both cases, so the dialog closes.
                DownPDF(url);
                showPDF(Constant.Report_ROOTDIR + "生理年龄评估" + pdfId + ".pdf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }
    }


}
