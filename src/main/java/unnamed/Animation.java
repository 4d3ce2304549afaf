/*
 * Waits the initial delay, then keeps calling advanceFrame on its Spinner, sleeping period
 * milliseconds after each call. configure must run before start, because run reads the fields it
 * sets.
 */
package unnamed;

/**
 * Advances the spinner's frame every period milliseconds, after the first delay, until cancelled.
 */
public final class Animation extends Thread {
	private Spinner target;
	private int period;
	private int delay;
	/**
	 * Volatile so the loop sees a cancel made from another thread. A sleep already in progress
	 * finishes, and then the loop exits without another frame.
	 */
	private volatile boolean cancelled;

	public final void configure(Spinner target, int period, int delay) {
		this.target = target;
		this.period = period;
		this.delay = delay;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final void run() {
		try {
			Thread.sleep(this.delay);
			while (!this.cancelled) {
				this.target.advanceFrame();
				Thread.sleep(this.period);
			}
		} catch (InterruptedException e) {
		}
	}
}
