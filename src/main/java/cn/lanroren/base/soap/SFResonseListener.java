/*
 * Receives request outcomes: onSuccess must be implemented, other callbacks default to no-ops.
 */
package cn.lanroren.base.soap;

public abstract class SFResonseListener<T> {
	protected void onFailure(String error) {};
	protected abstract void onSuccess(T object);
	protected void onStart() {};
	protected void onProgressUpdate(Integer... progress)
	{};

}
