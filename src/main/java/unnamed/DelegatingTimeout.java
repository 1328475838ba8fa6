/*
 * Forwards every overridden Timeout call to a replaceable delegate. It returns the delegate's own
 * result rather than this wrapper, so chained calls continue on the delegate.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Timeout;

public class DelegatingTimeout extends Timeout {
	public Timeout delegate;

	public DelegatingTimeout(Timeout delegate) {
		// A null delegate is rejected here, but the public field can still be reassigned later.
		if (delegate == null) throw new IllegalArgumentException("delegate == null");
		this.delegate = delegate;
	}

	@Override
	public Timeout clearTimeout() {
		return delegate.clearTimeout();
	}

	@Override
	public Timeout clearDeadline() {
		return delegate.clearDeadline();
	}

	@Override
	public long deadlineNanoTime() {
		return delegate.deadlineNanoTime();
	}

	@Override
	public Timeout deadlineNanoTime(long deadlineNanoTime) {
		return delegate.deadlineNanoTime(deadlineNanoTime);
	}

	@Override public boolean hasDeadline() {
		return delegate.hasDeadline();
	}

	@Override
	public void throwIfReached() throws IOException {
		delegate.throwIfReached();
	}

	@Override
	public Timeout timeout(long timeout, TimeUnit unit) {
		return delegate.timeout(timeout, unit);
	}
}
