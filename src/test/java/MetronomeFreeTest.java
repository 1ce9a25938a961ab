/*
 * Runs MetronomeFree headless in MicroEmulator and drives it the way a user would, by pressing
 * keys, choosing commands and changing gauges. Sound and DeviceControl report what they do only
 * through System.out, so every line printed is copied into one shared buffer, and the tests count
 * text in it to tell whether notes and flashes happened. The buffer is never cleared between
 * tests, so each test takes a count first and compares against that baseline. Each test starts a
 * fresh MIDlet at its splash screen and destroys it afterwards.
 */
import java.io.PrintStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Starts MetronomeFree in MicroEmulator, headless, as the phone does, and drives it through its own
 * screens and commands. The Nokia stand-ins print each note and flash, and those lines are counted.
 */
public class MetronomeFreeTest
{
    /**
     * StringBuffer is synchronized, so the beat thread can append while the test thread reads.
     */
    private static final StringBuffer printed = new StringBuffer();

    private MetronomeFree metronome;

    @BeforeClass
    public static void recordPrinted()
    {
        final PrintStream console = System.out;
        // Only println(String) is overridden. The Sound and DeviceControl lines use that overload,
        // so each one is recorded as well as echoed to the real console.
        System.setOut(new PrintStream(console, true)
        {
            public void println(String line)
            {
                console.println(line);
                printed.append(line).append('\n');
            }
        });
    }

    @Before
    public void start() throws Exception
    {
        // The launch is asynchronous, so start() does not trust the first screen until shown() has
        // polled up to 3 s for the splash.
        Headless.main(new String[] {"--appclassloader", "system", "MetronomeFree"});
        metronome = (MetronomeFree) MIDletBridge.getCurrentMIDlet();
        shown(SplashScreen.class);
    }

    @After
    public void destroy() throws Exception
    {
        // The exit test has already ended the MIDlet, so destroyApp runs only if this instance is
        // still current.
        if (MIDletBridge.getCurrentMIDlet() == metronome)
        {
            MIDletBridge.getMIDletAccess(metronome).destroyApp(true);
        }
        // Waits up to 10 s for the beat thread to end, so its notes do not leak into the next
        // test's counts.
        metronome.runner.join(10000);
    }

    @Test
    public void splashPaintsItsLogoAndAKeyPressShowsTheAdvertisement() throws Exception
    {
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        // MIDP graphics start out drawing in black, so the whole image is black before the splash
        // paints over it.
        g.fillRect(0, 0, 176, 220);
        shown(SplashScreen.class).paint(g);
        int[] pixel = new int[1];
        // Reads the single pixel at (175, 207) near the bottom-right corner and ignores alpha,
        // expecting the splash to have left it white.
        screen.getRGB(pixel, 0, 1, 175, 207, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);

        display().keyPressed(-5);
        assertEquals("Metronome", shown(Form.class).getTitle());
    }

    @Test
    public void splashGivesWayToTheAdvertisementAfterFiveSeconds() throws Exception
    {
        waitUntil(8000, () -> display().getCurrent() instanceof Form);
    }

    @Test
    public void advertisementDismissShowsTheMenu() throws Exception
    {
        List menu = toMenu();
        assertEquals("Metronome", menu.getTitle());
        assertEquals(4, menu.size());
        String[] items = {"Bpm", "Play", "Volume", "Flash On"};
        for (int i = 0; i < items.length; i++)
        {
            assertEquals(items[i], menu.getString(i));
        }
        // These lookups only prove that both commands exist, because command() throws when a label
        // is absent.
        command("Exit");
        command("Select");
    }

    @Test
    public void resumingAfterAPauseKeepsTheMenu() throws Exception
    {
        List menu = toMenu();
        // The lifecycle is called directly, and the same List instance must still be current
        // afterwards.
        MIDletBridge.getMIDletAccess(metronome).pauseApp();
        MIDletBridge.getMIDletAccess(metronome).startApp();
        assertEquals(menu, display().getCurrent());
    }

    @Test
    public void bpmGaugeSetsBpmAndDelayWithAFloorOfTen() throws Exception
    {
        select(toMenu(), 0);
        Gauge gauge = (Gauge) shown(Form.class).get(0);
        assertEquals("Bpm", gauge.getLabel());
        change(gauge, 120);
        assertEquals(120, metronome.bpm);
        // 120 bpm is 500 ms per beat. The bound accepts any delay from 401 to 500.
        assertTrue(metronome.delay <= 500 && metronome.delay > 400);
        // A value of 0 is raised to 10, and that value is written back into the gauge. 10 bpm is
        // 6000 ms per beat.
        change(gauge, 0);
        assertEquals(10, metronome.bpm);
        assertEquals(10, gauge.getValue());
        assertTrue(metronome.delay <= 6000 && metronome.delay > 5900);
        press("Dismiss");
        shown(List.class);
    }

    @Test
    public void playBeatsUntilStop() throws Exception
    {
        List menu = toMenu();
        int before = count("523 Hz");
        select(menu, 1);
        assertEquals("Stop", menu.getString(1));
        waitUntil(5000, () -> count("523 Hz") >= before + 2);
        select(menu, 1);
        assertEquals("Play", menu.getString(1));
        // The pause lets a beat already in progress finish printing. After that, two full delays
        // with no new note show that the beat has stopped.
        Thread.sleep(200);
        int stopped = count("523 Hz");
        Thread.sleep(2 * metronome.delay);
        assertEquals(stopped, count("523 Hz"));
    }

    @Test
    public void volumeGaugeSetsTheGain() throws Exception
    {
        select(toMenu(), 2);
        Gauge gauge = (Gauge) shown(Form.class).get(0);
        assertEquals("Volume", gauge.getLabel());
        change(gauge, 20);
        assertEquals(200, metronome.volume);
        // The gauge value 20 is expected to become volume 200, and the gain line must be the last
        // thing printed.
        assertTrue(printed.toString().endsWith("Sound: gain set to 200\n"));
        press("Dismiss");
        shown(List.class);
    }

    @Test
    public void flashTogglesAndWorksTheDelayOutAgain() throws Exception
    {
        List menu = toMenu();
        // The delay is zeroed so that the range check below can only pass if toggling flash
        // computes the delay again.
        metronome.delay = 0;
        select(menu, 3);
        assertEquals("Flash Off", menu.getString(3));
        assertTrue(metronome.lightOn);
        assertTrue(metronome.delay <= 1000 && metronome.delay > 900);
        int flashes = count("Lights: light 0 set to level 0\nLights: flash for 50 ms");
        select(menu, 1);
        waitUntil(5000, () -> count("Lights: light 0 set to level 0\nLights: flash for 50 ms") >= flashes + 2);
        select(menu, 3);
        assertEquals("Flash On", menu.getString(3));
        assertFalse(metronome.lightOn);
    }

    @Test
    public void exitEndsTheMIDletAndItsBeat() throws Exception
    {
        List menu = toMenu();
        int before = count("523 Hz");
        select(menu, 1);
        waitUntil(5000, () -> count("523 Hz") > before);
        press("Exit");
        Thread.sleep(200);
        int exited = count("523 Hz");
        // After Exit, the beat thread must finish within 3 s without printing any further notes.
        metronome.runner.join(3000);
        assertFalse(metronome.runner.isAlive());
        assertEquals(exited, count("523 Hz"));
        assertNotSame(metronome, MIDletBridge.getCurrentMIDlet());
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static void waitUntil(long millis, BooleanSupplier condition) throws InterruptedException
    {
        // The condition is tested before the deadline, so a condition that is already true returns
        // at once. Otherwise it is polled every 20 ms until it holds or the time runs out.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static <T> T shown(Class<T> type) throws InterruptedException
    {
        // The display is read twice, so the cast relies on the screen not changing between the
        // wait and the return.
        waitUntil(3000, () -> type.isInstance(display().getCurrent()));
        return type.cast(display().getCurrent());
    }

    /** From the splash, through the advertisement, to the menu. */
    private static List toMenu() throws InterruptedException
    {
        display().keyPressed(-5);
        shown(Form.class);
        press("Dismiss");
        return shown(List.class);
    }

    private static Command command(String label)
    {
        // Searches the current screen's commands and returns the first one whose label matches.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++)
        {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (label.equals(c.getLabel()))
            {
                return c;
            }
        }
        // Throwing an AssertionError makes a missing command show up as a test failure rather than
        // an error.
        throw new AssertionError("no command " + label);
    }

    private static void press(String label)
    {
        // Delivers the command to the listener with the current screen as its source, as a key
        // press on the phone would.
        display().commandAction(command(label), display().getCurrent());
    }

    private static void select(List menu, int index)
    {
        // The item is selected first, because the Select handler acts on the selected index.
        menu.setSelectedIndex(index, true);
        press("Select");
    }

    /** MicroEmulator's Gauge never reports a change itself, so this does the phone's part. */
    private void change(Gauge gauge, int value)
    {
        gauge.setValue(value);
        metronome.itemStateChanged(gauge);
    }

    private static int count(String text)
    {
        // Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
        // counts. For example, "xa" split on "a" gives ["x", ""], that is 2 − 1 = 1. With the
        // default limit it would give just ["x"], that is 0.
        return printed.toString().split(Pattern.quote(text), -1).length - 1;
    }
}
