package cn.lanroren.base.update;

/** What SFUpdateManager reports; every call arrives on the main thread. */
public interface SFUpdateCallback {
	void checkUpdateCompleted(Boolean hasUpdate, String versionName, String notes);

	void checkUpdateError();

	void downloadProgressChanged(int progress);

	void downloadCompleted(Boolean success, CharSequence error);

	void downloadCanceled();

	void noInternet();
}
