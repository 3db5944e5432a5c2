package app.voice;

import com.tortafen.model.tts.SndRecordedWaveType;

/**
 * One voice-control prompt: the title and detail shown on screen, the text to speak and the
 * recorded wave to play (either may be empty or null).
 */
public class VoiceHint {
    private final String displayText;
    private final String detailText;
    private final String text;
    private final SndRecordedWaveType waveType;

    public VoiceHint(String displayText, String detailText, String text, SndRecordedWaveType waveType) {
        this.displayText = displayText;
        this.detailText = detailText;
        this.text = text;
        this.waveType = waveType;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getText() {
        return text;
    }

    public SndRecordedWaveType getWaveType() {
        return waveType;
    }
}
