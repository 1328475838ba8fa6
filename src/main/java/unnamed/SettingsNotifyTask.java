/*
 * Named task that tells the connection's listener about new settings. ApplySettingsTask queues it
 * on the executor after applying and acknowledging them.
 */
package unnamed;

import okhttp3.internal.NamedRunnable;

public class SettingsNotifyTask extends NamedRunnable {
	public final Http2Connection.ReaderRunnable reader;

	public SettingsNotifyTask(Http2Connection.ReaderRunnable reader,
		String name, Object... args) {
		super(name, args);
		this.reader = reader;
	}

	@Override
	public void execute() {
		reader.connection.listener.onSettings(reader.connection);
	}
}
