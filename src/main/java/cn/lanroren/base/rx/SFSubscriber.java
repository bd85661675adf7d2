package cn.lanroren.base.rx;

import rx.Subscriber;
import rx.Subscription;

/**
 * A subscriber that keeps the subscription SFNetWork hands back, so its callbacks can cancel the
 * call after the first reply.
 */
public abstract class SFSubscriber<T> extends Subscriber<T> {
	private Subscription subscription;

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	/** Before SFNetWork has handed the subscription over, the subscriber itself stands for it. */
	public Subscription getSubscription() {
		return subscription != null ? subscription : this;
	}

	@Override
	public void onCompleted() {
	}
}
