/*
 * Static audio layer with four channels. SoundPools play one-shot sound effects and voice clips,
 * and each caches sample ids by file name. Two MediaPlayers loop background music (BGM) and
 * ambient sound (BGS). Volumes are given as 0..100 and scaled to 0..1. Fades started by BgmFade
 * and BgsFade advance only when update runs once per frame.
 */
package meltera.rt;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class IAudio {
	static boolean BGMFade,BGSFade;
	/**
	 * Frames left and total frames of the current fade.
	 */
	static int BGMFadeTime,BGMFadeTimeMax,BGSFadeTime,BGSFadeTimeMax;
	/**
	 * maxStreams 1: this pool plays at most one effect stream at a time.
	 */
	static SoundPool SE = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
	static MediaPlayer BGM = new MediaPlayer();
	static MediaPlayer BGS = new MediaPlayer();
	static SoundPool Voice = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 1);
	/**
	 * Last sample id loaded or played on each pool; the Stop methods pass it to stop.
	 */
	static int SEID, VOICEID;
	static HashMap<String, Integer> SEMap = new HashMap<String, Integer>();
	static HashMap<String, Integer> VoiceMap = new HashMap<String, Integer>();
	public static int SeV=100,BgmV=100, BgsV=100, VoiceV=100;
	/**
	 * Name of the last file started, used to skip restarting the same track.
	 */
	static String PlayBGM="";
	static String PlayBGS="";
	static String endIndex="0";

	public static void Init() {
		SEID = 0;
		VOICEID = 0;
	}

	/**
	 * Each player has its own try, so a failure in one does not skip the others. pause rather than
	 * stop lets AudioStart resume from the same point.
	 */
	public static void AudioStop() {
		try {SE.stop(SEID);} catch (Exception e) {}
		try {BGM.pause();}catch(Exception e){}
		try {Voice.stop(VOICEID);} catch(Exception e) {}
		try {BGS.pause();}catch(Exception e){}
	}
	
	public static void AudioStart() {
		try {BGM.start();}	catch (Exception e) {}
		try {BGS.start();}	catch (Exception e) {}
	}
	
	public static void PalyerSE(final String fileName, final int Volume) {
		try {
			AssetFileDescriptor afd = IVal.context.getAssets().openFd(fileName);
			// The first request for a file loads it asynchronously, and the sound plays in the
			// load callback. The id is cached when the load starts; a call before it finishes
			// plays nothing.
			if (SEMap.get(fileName) == null) {
				SEID = SE.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
				SEMap.put(fileName, SEID);
				SE.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						// Plays the sample that finished loading, whichever call asked for it.
						SE.play(sampleId, SetSEVoiceGame(Volume), SetSEVoiceGame(Volume), 0, 0, 1);
					}					
				});
			} else {
				SEID = SEMap.get(fileName);
				// Left and right both use the scaled volume, with no loop and normal rate.
				SE.play(SEID, SetSEVoiceGame(Volume), SetSEVoiceGame(Volume), 0, 0, 1);
			}
			// The pool holds its own copy of the descriptor.
			afd.close();
		} catch (Exception e) { 	
			
		}
	}
	
	public static void StopSE() {
		SE.stop(SEID);
	}
	
	public static void PalyerVoice(final String fileName, final int Volume) {
		try {
			AssetFileDescriptor afd = IVal.context.getAssets().openFd(fileName);
			if(VoiceMap.get(fileName) == null) {
				VOICEID = Voice.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
				VoiceMap.put(fileName, VOICEID);
				// Each new load replaces the pool's single listener, so the last registered
				// listener, and its Volume, handles every load that completes.
				Voice.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						Voice.play(sampleId, SetSEVoiceGame(Volume),SetSEVoiceGame(Volume), 0, 0, 1);
					}
					
				});
			} else {
				VOICEID = VoiceMap.get(fileName);
				Voice.play(VOICEID, SetSEVoiceGame(Volume), SetSEVoiceGame(Volume), 0, 0,1);
			}
			afd.close();
		} catch (IOException e) { 
							
		}
	}
	
	public static void StopVoice() {
		Voice.stop(VOICEID);
	}
	
	public static float SetSEVoiceGame(int volume) {

		// Example: 50 gives 0.5.
		return (float) volume / 100;
	}

	public static void StartBGS(String fileName, int Volume) {
		try {
			// The same file that is still playing is left alone; otherwise the player is reset to
			// idle before a new source can be set.
			if(PlayBGS == null || !PlayBGS.equals(fileName) || !BGS.isPlaying()){
				PlayBGS = fileName;
				AssetFileDescriptor afd = IVal.context.getAssets().openFd(fileName);
				BGS.reset();
				BGS.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				BGS.prepare();
				SetBGSVolumeGame(Volume);
				BGS.start();
				// Looping is switched on after start and applies to the track now playing.
				BGS.setLooping(true);
			}		
		} catch (IOException e) { 
			
		}
	}
	
	public static void StopBGS(){
		BGS.stop();
		BGS.reset();
		BGSFade = false;
	}
	
	public static void BgsFade(int time) {
		// time is in seconds. With FPS 60, time 2 gives 120 frames. time 0 ends the sound on the
		// next update.
		BGSFadeTime = BGSFadeTimeMax = IVal.FPS * time;
		BGSFade = true;
	}
	
	private static void FadeBGS() {

		if(BGSFade){
			BGSFadeTime--;
			// The volume falls linearly from BgsV, not from the volume passed to StartBGS. With
			// 120 frames and BgsV 100, it is 0.5 after 60 updates.
			float fd = (float)BGSFadeTime/BGSFadeTimeMax;
			float fv = GetBGSVolume() * fd;
			if(BGSFadeTime <= 0) {
				BGSFadeTime = 0;
				BGSFade = false;
				// Stopping without reset makes isPlaying false, so the next StartBGS call restarts
				// the track even with the same name.
				BGS.stop();
			} else {
				BGS.setVolume(fv, fv);
			}
		}
		
	}
	
	public static void SetBGSVolumeGame(int volume) {
		float ad = (float) volume / 100;
		BGS.setVolume(ad, ad);
	}
	
	private static float GetBGSVolume() {

		return (float) BgsV / 100;
	}

	public static void StartBGM(String fileName, int Volume) {
		try {			
			if(PlayBGM == null || !PlayBGM.equals(fileName) || !BGM.isPlaying()){
				// Also clears any BGM fade still running, so it cannot act on the new track.
				StopBGM();
				PlayBGM = fileName;
				AssetFileDescriptor afd = IVal.context.getAssets().openFd(fileName);
				BGM.reset();
				BGM.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				BGM.prepare();
				SetBgmVolumeGame(Volume);
				BGM.start();
				BGM.setLooping(true);
			}		
		} catch (IOException e) {
			
		}			
	}
	
	public static void StopBGM() {
		BGM.stop();
		BGM.reset();
		BGMFade = false;
	}
	
	public static void BgmFade(int time) {
		BGMFadeTime = BGMFadeTimeMax = IVal.FPS * time;
		BGMFade = true;
	}


	private static void FadeBGM() {
		
		if(BGMFade){
			BGMFadeTime--;
			float fd = (float)BGMFadeTime/BGMFadeTimeMax;
			float fv = GetBGMVolume() * fd;
			if(BGMFadeTime <= 0) {
				BGMFadeTime = 0;
				BGMFade = false;
				BGM.stop();

			} else {
				BGM.setVolume(fv, fv);
			}
		}
		
	}
	
	public static void SetBgmVolumeGame(int volume) {
		float ad = (float) volume * 1 / 100;
		BGM.setVolume(ad, ad);
	}
	
	private static float GetBGMVolume() {

		return (float) BgmV / 100;
	}

	/**
	 * Must be called once per frame, because each fade step lasts one call.
	 */
	public static void update() {
		FadeBGM();
		FadeBGS();
	}
}
