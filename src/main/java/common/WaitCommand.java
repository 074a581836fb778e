/*
 * Pairs Finish and WaitFinish so one thread can block until another marks the work done.
 */
package common;

/**
 * A command whose sender waits in WaitFinish until Finish is called, also when Finish came first.
 */
public abstract class WaitCommand extends Command {
	boolean m_bFinished = false;

	public synchronized void Finish() {
		m_bFinished = true;
		notifyAll();
	}

	public synchronized void WaitFinish() {
		// The loop re-checks the flag after every wake-up, and an interrupt only resumes the wait.
		while (!m_bFinished) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}
}
