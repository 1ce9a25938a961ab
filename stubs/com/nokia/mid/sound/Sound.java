// Stand-in for the Nokia UI API's Sound, the phone's buzzer, which no registry serves. It sounds
// nothing: each call prints one line saying what the phone would do.
package com.nokia.mid.sound;

public class Sound
{
    private final int freq;

    private final long duration;

    private int gain;

    public Sound(int freq, long duration)
    {
        this.freq = freq;
        this.duration = duration;
    }

    public void setGain(int gain)
    {
        this.gain = gain;
        System.out.println("Sound: gain set to " + gain);
    }

    public void play(int loop)
    {
        System.out.println("Sound: note of " + freq + " Hz for " + duration + " ms at gain " + gain + ", played " + loop + " time(s)");
    }
}
