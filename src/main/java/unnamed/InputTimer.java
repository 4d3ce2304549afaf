/*
 * One background thread shared by multi-tap entry. restart moves the deadline 1000 ms ahead and
 * wakes the thread. The thread keeps waiting until the deadline passes, then commits the field
 * MultiTapInput is attached to.
 */
package unnamed;

/**
 * Commits the letter that multi-tap entry holds pending once the keys pause; every key restarts
 * the wait.
 */
public final class InputTimer extends Thread {
	private static final long PAUSE = 1000;
	private long deadline;

	public final synchronized void restart() {
		this.deadline = System.currentTimeMillis() + PAUSE;
		this.notify();
	}

	public final void run() {
		try {
			for (;;) {
				synchronized (this) {
					long wait = this.deadline - System.currentTimeMillis();
					// A deadline of 0 means idle, so the thread waits with no limit until restart
					// sets a new one.
					if (this.deadline == 0 || wait > 0) {
						this.wait(this.deadline == 0 ? 0 : wait);
						continue;
					}
					// The deadline is cleared before committing, so one pause commits only once.
					this.deadline = 0;
				}
				if (MultiTapInput.textTarget != null)
					MultiTapInput.textTarget.commitPending();
			}
		} catch (InterruptedException e) {
		}
	}
}
