package br.com.solbenia.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import br.com.solbenia.tracker.PositionUpdater;
import br.com.solbenia.utils.Preferences;

import java.util.Timer;

/**
 * The app's start: blocks screenshots of release builds and, once a server is set, reports the
 * position now and then periodically.
 */
public class MainActivity extends Activity {

	private static final long INTERVALO_ENVIO = 60000;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.preventScreenShoot(this);
		if (!Preferences.isEmpty(this)) {
			Context context = getApplicationContext();
			timer = PositionUpdater.executeAtFixedRate(context, INTERVALO_ENVIO);
			PositionUpdater.enviarPosicao(context);
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
