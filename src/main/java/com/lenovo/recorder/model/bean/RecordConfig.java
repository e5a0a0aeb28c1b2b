/*
 * Builds recording settings (sample rate, bit rate, channel count, container, encoder, file
 * suffix, MIME type) for a quality level. getRecordConfig first splits on the chip platform, then
 * on high versus any other quality, and for high quality on a model-name substring.
 */
package com.lenovo.recorder.model.bean;

import android.media.MediaRecorder;
import android.os.Build;

import com.lenovo.common.util.LenovoSystemUtil;

public class RecordConfig {

	public static final int QUALITY_HIGH = 0;
	public static final int QUALITY_MIDDLE = 1;
	public static final int QUALITY_LOW = 2;
	/**
	 * The default level is the same value as QUALITY_HIGH.
	 */
	public static final int QUALITY_DEFAULT = 0;
	
	public static final String SUFFIX_AMR = ".amr";
	public static final String SUFFIX_AAC = ".aac";
	public static final String SUFFIX_THREE_GPP = ".3gpp";
	public static final String SUFFIX_WAV = ".wav";
	public static final String SUFFIX_OGG = ".ogg";
	
	public static final String MIMETYPE_WAV = "audio/wav";
	public static final String MIMETYPE_VORBIS = "audio/vorbis";
	public static final String MIMETYPE_AMR = "audio/amr";
	public static final String MIMETYPE_AAC = "audio/aac";
	public static final String MIMETYPE_3GPP = "audio/3gpp";
	
	public int quality;
	public String suffix;
	public int format;
	public int encoder;
	public int sampleRate;
	public int bitRate;
	public int channel;
	public String mimeType;	
	
	/**
	 * Never returns null: every switch has a default branch, so any quality other than
	 * QUALITY_HIGH, unknown values included, gets the mono 16000 Hz, 96000 bps AAC setting.
	 */
	public static RecordConfig getRecordConfig(int quality){	
		RecordConfig config = null;
		
		if (LenovoSystemUtil.isMTK()) {
			switch (quality) {
			case QUALITY_HIGH:
				// Substring match, so any model name containing K51 takes this Vorbis branch; its
				// suffix is .ogg while the container constant is THREE_GPP.
				if (Build.MODEL.contains("K51")) {
					config = new RecordConfig(48000, 320000, 2, quality,
							SUFFIX_OGG, MediaRecorder.OutputFormat.THREE_GPP,
							MediaRecorder.AudioEncoder.VORBIS, MIMETYPE_VORBIS);
				}else{
					// Stereo 48000 Hz AAC at 128000 bps, lower than the 156000 bps used on the
					// other platform.
					config = new RecordConfig(48000, 128000, 2, quality,
							SUFFIX_AAC, MediaRecorder.OutputFormat.THREE_GPP,
							MediaRecorder.AudioEncoder.AAC, MIMETYPE_AAC);	
				}				
				break;
			default:
				config = new RecordConfig(16000, 96000, 1, quality, SUFFIX_AAC,
						MediaRecorder.OutputFormat.THREE_GPP,
						MediaRecorder.AudioEncoder.AAC, MIMETYPE_AAC);
				break;
			}
		}else{
			switch (quality) {
			case QUALITY_HIGH:
				// Substring match on the model name, like the K51 test above.
				if (Build.MODEL.contains("X3")) {
					// vendor-specific output format and encoder values
					config = new RecordConfig(48000, 320000, 2, quality,
							SUFFIX_WAV, 21,
							12, MIMETYPE_WAV);
				}else{
					config = new RecordConfig(48000, 156000, 2, quality,
							SUFFIX_AAC, MediaRecorder.OutputFormat.THREE_GPP,
							MediaRecorder.AudioEncoder.AAC, MIMETYPE_AAC);	
				}				
				break;
			default:
				config = new RecordConfig(16000, 96000, 1, quality, SUFFIX_AAC,
						MediaRecorder.OutputFormat.THREE_GPP,
						MediaRecorder.AudioEncoder.AAC, MIMETYPE_AAC);
				break;				
			}
		}
		return config;
	}
	

	/**
	 * Leaves every field at its Java default of 0 or null.
	 */
	public RecordConfig(){
		
	}
	
	public RecordConfig(int sampleRate, int bitRate, int channel, int quality,
			String suffix, int format, int encoder, String mimeType) {
		super();
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
		this.channel = channel;
		this.quality = quality;
		this.suffix = suffix;
		this.format = format;
		this.encoder = encoder;
		this.mimeType = mimeType;
	}
}
