/*
 * Shows a full-screen logo, then switches the display to a caller-given next screen after five
 * seconds or at the first key or pointer press. The constructor picks the logo and makes the
 * splash current; showNotify then starts a five-second CountDown on the timer. Both the countdown
 * and the input handlers end in dismiss, which stops the timer and shows the next screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FullCanvas
{

    private Image logo = null; //Image variable to store logo image

    private Display display;

    private Displayable next;

    private Timer timer = new Timer();
    int height;
     int width;
	 int thickness;
	 boolean color;       

    public SplashScreen(Display display, Displayable next)
    {
        this.display = display;
        this.next = next;
		height=getHeight();
		width=getWidth();
		color=display.isColor();
        try
        {
		//pick a logo matching the display's colour support and width
		if(color==false)
		{
		logo = Image.createImage("/jdsbw9665.png");
		}else
        {
		logo = Image.createImage("/jdsclr9665.png");

			// On a colour display 128 or 176 pixels wide, a logo made for that width replaces the
			// default colour logo; other widths keep the default.
			if (width==128)
			{
			logo = Image.createImage("/jdsclr128.png");
			}
			if (width==176)
			{
			logo = Image.createImage("/jdsclr176208.png");
			}
		}
        } catch (Exception e){}

        display.setCurrent(this); //Set SplashScreen instance as current on display
       
    }

    protected void keyPressed(int keyCode)
    {
        dismiss();
    }

    protected void paint(Graphics g)
    {
        g.drawImage(logo, 0, 0, Graphics.LEFT|Graphics.TOP); //Draw the Image at 0,0
    }

    protected void pointerPressed(int x, int y)
    {
        dismiss();
    }

    protected void showNotify()
    {
        timer.schedule(new CountDown(this), 5000);
    }

    private void dismiss()
    {
        // Cancelling keeps a pending CountDown from firing after a key press has already dismissed
        // the splash.
        timer.cancel(); //Cancel the timer
        display.setCurrent(next);
    }

    private static class CountDown extends TimerTask
    {

        private final SplashScreen splash;

        CountDown(SplashScreen splash)
        {
            this.splash = splash;
        }

        public void run()
        {
            // Runs on the timer's own thread about 5000 ms after showNotify.
            splash.dismiss();
        }

    }

}
