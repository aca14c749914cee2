package so.zudui.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import so.zudui.launch.activity.R;

public class SoundUtil {

	/**
	 * 声音池
	 */
	private static SoundPool soundPool = null;

	/**
	 * 声音id
	 */
	private static int soundId = 0;

	/**
	 * 播放弹出声音
	 */
	public static void playPopSound(Context context) {
		// The pool and sample are built once, on the first call, then reused.
		if (soundPool == null) {
			// Only one stream plays at a time.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			// load only queues the sample, so the first pop plays once it has loaded.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					pool.play(sampleId, 1f, 1f, 0, 0, 1f);
				}
			});
			soundId = soundPool.load(context, R.raw.sound_pop, 1);
		} else {
			soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
		}
	}
}
