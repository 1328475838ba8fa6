/*
 * Applies a peer's settings frame to the connection's settings, acknowledges it through the
 * writer, and then passes any change in the initial write window on to every open stream. It ends
 * by queuing the listener callback. Locks are taken writer first, then connection. Stream windows
 * are adjusted only after both locks are released, each under that stream's own lock.
 */
package unnamed;

import okhttp3.internal.NamedRunnable;

import java.io.IOException;
import java.util.Arrays;

public class ApplySettingsTask extends NamedRunnable {
	public final Http2Connection.ReaderRunnable settingsOwner;
	public final boolean clearPrevious;
	public final Settings peerSettings;

	public ApplySettingsTask(Http2Connection.ReaderRunnable settingsOwner,
		String name, Object[] args, boolean clearPrevious, Settings peerSettings) {
		super(name, args);
		this.settingsOwner = settingsOwner;
		this.clearPrevious = clearPrevious;
		this.peerSettings = peerSettings;
	}

	@Override
	public void execute() {
		final Http2Connection.ReaderRunnable owner = settingsOwner;
		final Settings settings = peerSettings;
		Http2Stream[] streamsToNotify = null;
		long delta = 0;
		synchronized (owner.connection.writer) {
			synchronized (owner.connection) {
				Settings current = owner.connection.settings;
				int priorWriteWindowSize = current.getWindowSize();
				if (clearPrevious) {
					current.set = 0;
					Arrays.fill(current.values, 0);
				}
				// copy every setting flagged in the peer's settings
				for (int i = 0; i < 10; i++) {
					// Bit i of set marks setting id i as present. Ids run from 0 to 9, and
					// unflagged ids keep their current values.
					if (((1 << i) & settings.set) != 0) {
						current.set(i, settings.values[i]);
					}
				}
				int finalWriteWindowSize = current.getWindowSize();
				// A size of -1 is treated as no window size. For example, a prior 65535 and a new
				// 131072 give a delta of 65537, which is added to each stream's
				// bytesLeftInWriteWindow.
				if (finalWriteWindowSize != -1 && finalWriteWindowSize != priorWriteWindowSize) {
					delta = finalWriteWindowSize - priorWriteWindowSize;
					if (!owner.connection.streams.isEmpty()) {
						// Streams are copied into an array so they can be updated after the
						// connection lock is released.
						streamsToNotify = owner.connection.streams.values().toArray(
							new Http2Stream[owner.connection.streams.size()]);
					}
				}
			}
			try {
				owner.connection.writer.applyAndAckSettings(owner.connection.settings);
			} catch (IOException e) {
				// A failed ack fails the connection, but the stream updates and the callback below
				// still run.
				Http2Connection.failConnection(owner.connection);
			}
		}

		if (streamsToNotify != null) {
			for (Http2Stream stream : streamsToNotify) {
				synchronized (stream) {
					stream.bytesLeftInWriteWindow += delta;
					// Only a window that grew wakes threads waiting on the stream's monitor.
					if (delta > 0L) {
						stream.notifyAll();
					}
				}
			}
		}
		Http2Connection.executor.execute(new SettingsNotifyTask(owner,
			"OkHttp %s settings", owner.connection.hostname));
	}
}
