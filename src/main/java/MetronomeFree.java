import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MetronomeFree extends MIDlet implements Runnable, CommandListener, ItemStateListener {
int delay=1000;//milliseconds between each beat
int bpm=60;//the default bpm
int volume=100;//the initial volume of the beat
boolean lightOn=false;//for setting the background light
boolean soundOn=true;//for setting wheather the sound plays
volatile boolean running=true;//keeps the beat thread alive
volatile boolean play=false;//for deciding wheather to beat or not
Sound sound=new Sound(523,50);//plays note C for 50 milliseconds
private Form formAd =new Form("Metronome", null);//the form to display advertisment for other java programs
private Form formVol = new Form("Volume", null);//a form to display to change the volume
private Form formBpm = new Form("Bpm", null);//a form to display to change the beats per minute
private StringItem adString=new StringItem("", "For other programs from Sample Soft check out www.samplesoft.example or www.mobilestore.example");
private Command dismissCommand =new Command("Dismiss", Command.BACK, 1);
private Command exitCommand =new Command("Exit", Command.EXIT, 1);
private Command selectCommand =new Command("Select", Command.OK, 1);
private MainMenu mainMenu=new MainMenu(this);//create the menu
private MainCanvas myCanvas;
private Display myDisplay;
private Gauge volGauge=new Gauge("Volume", true, 25, 12);//create a bar for changing volume
private Gauge bpmGauge=new Gauge("Bpm", true, 150, 60);//create a bar for changing bpm
Thread runner;
public static final String[] items={//the menu items
 "Bpm", "Play", "Volume", "Flash On"
};
public void startApp() throws MIDletStateChangeException
{
 if(runner!=null)return;//resumed after a pause: the forms, the delay and the beat thread are already set up
 myCanvas=new MainCanvas(this);//new canvas
 myDisplay=Display.getDisplay(this);//assign variable
 sound.setGain(volume);
 formAd.setCommandListener(this);
 formAd.append(adString);
 formAd.addCommand(dismissCommand);
 formVol.append(volGauge);
 formVol.addCommand(dismissCommand);
 formVol.setCommandListener(this);
 formVol.setItemStateListener(this);
 formBpm.append(bpmGauge);
 formBpm.addCommand(dismissCommand);
 formBpm.setCommandListener(this);
 formBpm.setItemStateListener(this);
 // The starting delay of 1000 ms matches the default 60 bpm. The measured cost of one beat is
 // taken off it, so each beat starts one full period after the last.
 delay=delay-delayCalc(false);//measures the time it takes to beat and adjusts the delay accordingly.
 new SplashScreen(myDisplay, formAd);//shows the splash screen, then the advertisment
 // startApp can run again after a pause, so only one beat thread is ever started.
 if(runner==null)
		{
			runner=new Thread(this);
			runner.start();
		}
}
public void pauseApp() {
}
public void destroyApp(boolean unconditional) {
 running=false;//ends the beat thread
 notifyDestroyed();
}
public void run()
{
while(running)//forever
 {
  if(play)//if the metronome is on
  {
   synchronized(this){sound.play(1);}//waits while delayCalc has the gain at 0
   if(lightOn==false){
   //do nuttin
   for (int i = 0; i<100; i++){}
   }else{
   // Light 0 is switched off first so the 50 ms flash stands out on every beat.
   DeviceControl.setLights(0, 0);
   DeviceControl.flashLights(50);
   }
   try {
   Thread.sleep(delay);//delay for delay milliseconds
   }
   catch (InterruptedException ie)
  {
  }
  }
 }
}
public void commandAction(Command c, Displayable d) {
 if(c==exitCommand)
 {
  destroyApp(true);//dont care what it is
 }
 // All three forms share this command, and each one returns to the menu.
 if(c==dismissCommand)
 {
  myDisplay.setCurrent(mainMenu);//go back to menu
 }
 if(c==selectCommand && d==mainMenu)
 {
  // Indexes follow the order of items: 0 Bpm, 1 Play, 2 Volume, 3 Flash On.
  int myselect=mainMenu.getSelectedIndex();
  if(myselect==0){myDisplay.setCurrent(formBpm);}//to form bpm
  if(myselect==1)//play or stop
  {
   play=!play;//reverses states
   if(play)
   mainMenu.set(1, "Stop", null);
   else
   mainMenu.set(1, "Play", null);
  }
  if(myselect==3)//flash on of off
  {
   lightOn=!lightOn;//reverses state
   // Flashing adds work to each beat, so the delay is recalculated. For example, 120 bpm gives 500
   // ms minus the measured time.
   delay=60000/bpm;//calculate the delay on the new bpm
   delay=delay-delayCalc(lightOn);
   if(lightOn)
   mainMenu.set(3, "Flash Off", null);
   else
   mainMenu.set(3, "Flash On", null);
  }
  if(myselect==2)//volume
  {
   myDisplay.setCurrent(formVol);//to form volume
  }
 }
}
public void itemStateChanged(Item i) {
 String label=i.getLabel();
 // Both gauges report here, and their labels tell them apart.
 if("Volume".equals(label))
 {
  // The gauge runs from 0 to 25, so the gain runs from 0 to 250.
  volume=volGauge.getValue()*10;//scales the gauge value to a gain
  sound.setGain(volume);
 }
 if("Bpm".equals(label))
 {
  bpm=bpmGauge.getValue();//get the value from gauge
  // The gauge can reach 0, so this floor keeps the division below safe and caps the delay at 6000
  // ms.
  if (bpm<10){bpm=10;bpmGauge.setValue(bpm);}//enforce a minimum bpm
  delay=60000/bpm;//create the delay
  delay=delay-delayCalc(lightOn);
 }
}
static class MainCanvas extends Canvas
{
 private final MetronomeFree metronome;
 public void paint(Graphics g)
 {
  g.drawString( "Metronome", getWidth()/2,getHeight()/2, Graphics.HCENTER | Graphics.TOP );
 }
 MainCanvas(MetronomeFree metronome)
 {
  this.metronome=metronome;//so we can access everything in midlet
 }
}

static class MainMenu extends List
{
 private final MetronomeFree metronome;
 MainMenu(MetronomeFree metronome)
 {
  // The list is built from items, so the indexes in commandAction depend on that array's order.
  super("Metronome", List.IMPLICIT, items, null);//create the list
  this.metronome=metronome;
  this.addCommand(metronome.exitCommand);
  this.addCommand(metronome.selectCommand);
  this.setCommandListener(metronome);
 }
 
}
/**
 * This returns the milliseconds one beat costs, including the flash when on is true. The note
 * plays at gain 0 so the measurement is silent, and the gain is then restored.
 */
public synchronized int delayCalc(boolean on)
{
 sound.setGain(0);
 long startTime=System.currentTimeMillis();
 sound.play(1);
 if(on)
 {
 DeviceControl.setLights(0, 0);
 DeviceControl.flashLights(50);
 }
 long endTime=System.currentTimeMillis();
 int loopDelayTotal=(int) (endTime-startTime);
 sound.setGain(volume);
return loopDelayTotal;
}
}
