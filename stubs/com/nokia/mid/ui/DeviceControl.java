// Stand-in for the Nokia UI API's DeviceControl, the phone's lights, which no registry serves. It
// lights nothing: each call prints one line saying what the phone would do.
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void setLights(int num, int level)
    {
        System.out.println("Lights: light " + num + " set to level " + level);
    }

    public static void flashLights(long duration)
    {
        System.out.println("Lights: flash for " + duration + " ms");
    }
}
