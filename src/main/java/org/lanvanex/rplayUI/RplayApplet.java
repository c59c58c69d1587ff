/*
 * Swing applet that replays recorded terminal output into a VT100 component, with buttons and a
 * progress slider to control a Player. init loads default.conf, lets applet parameters override
 * its keys, builds the play URL from the servlet and file properties, registers itself as the
 * Player's observer, builds the UI on the event thread and then starts playback from point zero.
 * Button and slider listeners call the synchronized control methods, which drive the Player and
 * toggle button enablement. The Player reports back through update, which enables or disables the
 * buttons, moves the slider, shows the speed ratio and writes content bytes to the terminal.
 */
package org.lanvanex.rplayUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;
import org.lanvanex.rplayControl.Player;
import org.lanvanex.rplayModel.ContentMessage;
import org.lanvanex.rplayModel.JSliderMinMaxChangeMessage;
import org.lanvanex.rplayModel.JSliderValueChangeMessage;
import org.lanvanex.rplayModel.SpeedChangeMessage;
import org.lanvanex.rplayModel.StateChangedMessage;
import org.zhouer.utils.Convertor;
import org.zhouer.vt.VT100;
import org.zhouer.zterm.Resource;

@SuppressWarnings("serial")
public class RplayApplet extends JApplet  implements Observer{

	/**
	 * The UI is built here once already, so the later buildUi call from init finds mainPanel set
	 * and skips component creation.
	 */
	public RplayApplet() {
		buildUi();
	}
	
	/**
	 * Holds the start, pause, stop, fast and slow buttons plus the speed labels, and sits under
	 * the slider panel.
	 */
	private JPanel controlPanel;

	/**
	 * Creates each component only while its field is null, so repeated calls keep the same widgets
	 * and listeners. Whether or not anything was created, mainPanel is added to the applet centre
	 * again and the size is reset.
	 */
	final void buildUi() {
	      if (mainPanel == null) {
	            mainPanel = new JPanel();
	            mainPanel.setPreferredSize(new Dimension(100, 100));
	            mainPanel.setLayout(new GroupLayout());
	            if (sliderPanel == null) {
	                  sliderPanel = new JPanel();
	                  sliderPanel.setLayout(new GroupLayout());
	                  if (progressSlider == null) {
	                        progressSlider = new JSlider();
	                        // A press-and-release on the slider seeks: dragging suspends playback,
	                        // and releasing restarts it at the slider value.
	                        progressSlider.addMouseListener(new SliderReleaseListener(this));
	                        progressSlider.addMouseMotionListener(new SliderDragListener(this));
	                  }
	                  sliderPanel.add(progressSlider, new Constraints(new Leading(5, 772, 10, 10), new Leading(5, 20, 10, 10)));
	            }
	            mainPanel.add(sliderPanel, new Constraints(new Leading(6, 812, 12, 12), new Leading(511, 27, 12, 12)));
	            if (controlPanel == null) {
	                  controlPanel = new JPanel();
	                  controlPanel.setPreferredSize(new Dimension(100, 100));
	                  controlPanel.setLayout(new GroupLayout());
	                  if (pauseButton == null) {
	                        pauseButton = new JButton();
	                        pauseButton.setText("暂停");
	                        pauseButton.addMouseListener(new PauseButtonListener(this));
	                  }
	                  controlPanel.add(pauseButton, new Constraints(new Leading(71, 10, 10), new Leading(4, 12, 12)));
	                  if (stopButton == null) {
	                        stopButton = new JButton();
	                        stopButton.setText("停止");
	                        stopButton.addMouseListener(new StopButtonListener(this));
	                  }
	                  controlPanel.add(stopButton, new Constraints(new Leading(143, 12, 12), new Leading(4, 12, 12)));
	                  if (fastButton == null) {
	                        fastButton = new JButton();
	                        fastButton.setText("快放");
	                        fastButton.addMouseListener(new FastButtonListener(this));
	                  }
	                  controlPanel.add(fastButton, new Constraints(new Leading(215, 12, 12), new Leading(4, 12, 12)));
	                  if (slowButton == null) {
	                        slowButton = new JButton();
	                        slowButton.setText("慢放");
	                        slowButton.addMouseListener(new SlowButtonListener(this));
	                  }
	                  controlPanel.add(slowButton, new Constraints(new Leading(287, 12, 12), new Leading(4, 12, 12)));
	                  if (startButton == null) {
	                        startButton = new JButton();
	                        startButton.setText("开始");
	                        startButton.addMouseListener(new StartButtonListener(this));
	                  }
	                  controlPanel.add(startButton, new Constraints(new Leading(5, 12, 12), new Leading(4, 12, 12)));
	                  if (speedLabel == null) {
	                        speedLabel = new JLabel();
	                        speedLabel.setText("倍速率");
	                  }
	                  controlPanel.add(speedLabel, new Constraints(new Leading(438, 46, 10, 10), new Leading(6, 24, 12, 12)));
	                  if (speedValueLabel == null) {
	                        speedValueLabel = new JLabel();
	                        speedValueLabel.setText("1");
	                  }
	                  controlPanel.add(speedValueLabel, new Constraints(new Leading(394, 40, 10, 10), new Leading(9, 12, 12)));
	            }
	            mainPanel.add(controlPanel, new Constraints(new Leading(10, 489, 10, 10), new Leading(533, 33, 10, 10)));
	            if (terminal == null) {
	                  resource = new Resource();
	                  convertor = new Convertor();
	                  // The 812 by 503 image matches the terminal's area in mainPanel, which is
	                  // 812 wide and 503 high at the constraints below.
	                  screenImage = new BufferedImage(812, 503, BufferedImage.TYPE_INT_RGB);
	                  terminal = new VT100(resource, convertor, screenImage);
	                  terminal.setEncoding("UTF-8");
	                  terminal.setFocusable(true);
	                  terminal.setEnabled(true);
	                  terminal.setVisible(true);
	                  terminal.setPreferredSize(new Dimension(994, 612));
	            }
	            mainPanel.add(terminal, new Constraints(new Leading(6, 812, 10, 10), new Leading(10, 503, 10, 10)));
	      }
	      // Runs on every call, including the second one from init, where it only re-adds the
	      // existing mainPanel.
	      add(mainPanel, BorderLayout.CENTER);
	      setSize(823, 568);
	}
	
	/**
	 * Tries the classpath copy of default.conf first, then falls back to the file next to the
	 * applet code base. If both fail, config stays empty and only error messages are printed.
	 */
	public void init() {  
		try (final InputStream in = RplayApplet.class.getResourceAsStream("/default.conf")) {
			config.load(in);
		} catch (final Exception e1) {
			try {
				final URL url = new URL(getCodeBase() + "default.conf");
				try (final InputStream in = url.openStream()) {
					config.load(in);
				}
			} catch (final Exception e2) {
				// very bad! the configuration files cannot be found!
				System.err.println("RplayApplet: cannot load default.conf");
				System.err.println("RplayApplet: try extracting it from the jar file");
				System.err.println("RplayApplet: expected file here: "
						+ getCodeBase() + "default.conf");
			}
		}
		// applet parameters override values from the configuration file
		applyParameterOverrides(config);
		final String playFileUrl = config.getProperty("PlayFile.url");
		final String fileServletUrl = config.getProperty("FileServlet.url");
		URL url = null;
		try {
			// The file path is URL-encoded as a query value, so a PlayFile.url of "a b.rec"
			// becomes filePath=a+b.rec. If building the URL throws, url stays null and the player
			// is given null.
			url = new URL(fileServletUrl + "?filePath=" + URLEncoder.encode(playFileUrl, "utf-8"));
		} catch (final Exception e1) {
			e1.printStackTrace();
		}

		try {
			new URL(playFileUrl);
		} catch (final Exception e) {
			// the config file cannot be found here. try to read the
			// config file from default directory
			try {
				new URL(getCodeBase() + playFileUrl);
			} catch (final Exception e2) {
				System.err.println("RplayApplet: could not find config file: "
						+ e2);
			}
		}
		
		// The observer is registered before the UI is built and playback is started, so state and
		// content messages from the first start reach update.
		player = new Player();
		player.setUrl(url);
		player.addObserver(this);

		try {
			// invokeAndWait blocks until buildUi has finished on the event thread. The finally
			// block starts playback even if that call threw.
			EventQueue.invokeAndWait(new BuildUiTask(this));
		} catch (final Exception e){
			e.printStackTrace();
		} finally {
			startPlaybackOnLoad();
		}
	}//init
	

	


    /**
     * React to changes in the player, most importantly, stopped.
     */
	public synchronized void update(Observable o, Object arg) {

			if (arg instanceof StateChangedMessage) {
				StateChangedMessage msg = (StateChangedMessage) arg; 
				// In states 1 to 3, start is disabled and pause and stop are enabled. In states 4
				// to 6, start is enabled and pause and stop are disabled.
				switch (msg.newState) {
				case 1:
					startButton.setEnabled(false);
					pauseButton.setEnabled(true);
					stopButton.setEnabled(true);
					break;
				case 2:
					startButton.setEnabled(false);
					pauseButton.setEnabled(true);
					// State 2 is the only state that relabels the pause button with its resume
					// text. States 3, 4 and 5 put the pause text back, while 1 and 6 leave the
					// label as it was.
					pauseButton.setText("继续");
					stopButton.setEnabled(true);
					break;
				case 3:
					startButton.setEnabled(false);
					pauseButton.setEnabled(true);
					pauseButton.setText("暂停");
					stopButton.setEnabled(true);
					break;
				case 4:
					startButton.setEnabled(true);
					pauseButton.setEnabled(false);
					pauseButton.setText("暂停");
					stopButton.setEnabled(false);
					break;
				case 5:
					startButton.setEnabled(true);
					pauseButton.setEnabled(false);
					pauseButton.setText("暂停");
					stopButton.setEnabled(false);
					break;
				case 6:
					startButton.setEnabled(true);
					pauseButton.setEnabled(false);
					stopButton.setEnabled(false);
					break;
				}
			}
			
			if(arg instanceof JSliderMinMaxChangeMessage){
				JSliderMinMaxChangeMessage m = (JSliderMinMaxChangeMessage) arg;
				// The minimum is set before the maximum. JSlider adjusts the other bounds and the
				// value to stay consistent after each call.
				progressSlider.setMinimum(m.getMin());
				progressSlider.setMaximum(m.getMax());
			}
			
			if(arg instanceof JSliderValueChangeMessage){
				JSliderValueChangeMessage m = (JSliderValueChangeMessage) arg;
				progressSlider.setValue(m.getValue());
			}
			
			if(arg instanceof ContentMessage){
				ContentMessage msg = (ContentMessage) arg;
				// The player's raw content bytes go straight to the VT100 parser, so escape
				// sequences in the recording are interpreted.
				terminal.printchars(msg.getContent());
			}
			
			if(arg instanceof SpeedChangeMessage){
				SpeedChangeMessage msg = (SpeedChangeMessage) arg;
				speedValueLabel.setText(String.valueOf(msg.getSpeedRatio()));
			}

	}// update
	
	/**
	 * 单击暂停/继续按钮后的处理。
	 */
	final synchronized void togglePause() {
		 // States 1 and 3 suspend the player, state 2 resumes it, and any other state is ignored.
		 // The button label is changed only by update, not here.
		 switch (player.getState()) {
		 	case 1:
		 	case 3:
		 		player.suspend();
		 		break;
			case 2:
				player.resume();
				break;
		 	default:
		 		break;
		 }
	}


	
	/**
	 * 单击“开始”按钮后的页面处理
	 */
	final synchronized void startPlayback() {
		//clear the terminal
		byte[] bs;
		// ESC [ H moves the cursor home and ESC [ 2 J erases the display. The next sequence, ESC [
		// 00 m, resets character attributes so old colours do not carry over.
		bs = new byte[7];
		bs[0] = 27;bs[1] = '[';bs[2] = 'H';
		bs[3] = 27;bs[4] = '[';bs[5] = '2';bs[6] = 'J';
		this.terminal.printchars(bs);
		
		bs = new byte[5];
		bs[0] = 27;bs[1] = '[';
		bs[2] = '0';
		bs[3] = '0';
		bs[4] = 'm';
		this.terminal.printchars(bs);
		
		

		// Playback always restarts from point zero here. The buttons are set directly rather than
		// waiting for a state message.
		player.setStartPoint(0);
		player.start();
		startButton.setEnabled(false);
		stopButton.setEnabled(true);
		pauseButton.setEnabled(true);
	}
	
	/**
	 * Same steps as startPlayback, but private and called only from init's finally block, so
	 * playback begins as soon as the applet loads.
	 */
	private synchronized void startPlaybackOnLoad(){
		//clear the terminal
		byte[] bs;
		bs = new byte[7];
		bs[0] = 27;bs[1] = '[';bs[2] = 'H';
		bs[3] = 27;bs[4] = '[';bs[5] = '2';bs[6] = 'J';
		this.terminal.printchars(bs);
		
		bs = new byte[5];
		bs[0] = 27;bs[1] = '[';
		bs[2] = '0';
		bs[3] = '0';
		bs[4] = 'm';
		this.terminal.printchars(bs);
		
		

		player.setStartPoint(0);
		player.start();
		startButton.setEnabled(false);
		stopButton.setEnabled(true);
		pauseButton.setEnabled(true);
	}
	
	/**
	 * 单击“停止”按钮后的处理
	 */
	final synchronized void stopPlayback() {
		// The buttons are disabled before the player is stopped. Only state 2 needs the pause text
		// restored, because that is the only state that relabels the button.
		stopButton.setEnabled(false);
		pauseButton.setEnabled(false);
		switch (player.getState()) {
		 	case 1:
		 		player.stop();
		 		break;
			case 3:
				player.stop();
				break;
			case 2:
				player.stop();
				pauseButton.setText("暂停");
				break;
		 	default:
		 		break;
		 }
		startButton.setEnabled(true);
	}
	
	final synchronized void speedUp(){
		player.speedUp();
	}
	
	final synchronized void speedDown(){
		player.speedDown();
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}
	
	/**
	 * Unlike togglePause, this never resumes. Every drag event can call it repeatedly while the
	 * player simply stays suspended.
	 */
	final synchronized void pausePlayback(){
		switch (player.getState()) {
	 	case 1:
	 	case 3:
	 		player.suspend();
	 		break;
	 	default:
	 		break;
	 }
	}
	
	/**
	 * The slider value is read first, before the player is stopped and the screen is cleared. A
	 * slider left at 120, for example, restarts the player with setStartPoint(120).
	 */
	final synchronized void seekToSliderValue(){
		int value = progressSlider.getValue();
		stopButton.setEnabled(false);
		pauseButton.setEnabled(false);
		switch (player.getState()) {
		 	case 1:
		 		player.stop();
		 		break;
			case 3:
				player.stop();
				break;
			case 2:
				player.stop();
				pauseButton.setText("暂停");
				break;
		 	default:
		 		break;
		 }
		
		//clear the terminal
		byte[] bs;
		bs = new byte[7];
		bs[0] = 27;bs[1] = '[';bs[2] = 'H';
		bs[3] = 27;bs[4] = '[';bs[5] = '2';bs[6] = 'J';
		this.terminal.printchars(bs);
		
		bs = new byte[5];
		bs[0] = 27;bs[1] = '[';
		bs[2] = '0';
		bs[3] = '0';
		bs[4] = 'm';
		this.terminal.printchars(bs);
		
		if(player != null){
			
			player.setStartPoint(value);
			player.start();
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			pauseButton.setEnabled(true);
		}
	}
	
    /**
     * Only keys already loaded from default.conf can be overridden, so a parameter whose name is
     * absent from the file is ignored. If loading failed and config is empty, nothing is
     * overridden.
     */
    private void applyParameterOverrides(Properties config) {
        Enumeration<?>	keys;
        keys = config.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String val;
            if ((val = getParameter(key)) != null) {
                System.out.println("Applet: overriding value of " + key + " with "
                        + val);
                config.put(key, val);
            }
        }
    }
	
	private JButton pauseButton;
	private JButton stopButton;
	private JButton fastButton;
	private JButton slowButton;
	private JButton startButton;
	private JLabel speedLabel;
	private JLabel speedValueLabel;
	private JPanel mainPanel;
	private JPanel sliderPanel;
	private JSlider progressSlider;
	private Resource resource;
	/**
	 * Receives both the clearing escape sequences and all replayed content, and draws into
	 * screenImage.
	 */
	private VT100 terminal;
	private Convertor convertor;
	private BufferedImage screenImage;
	private Player player;
	/**
	 * Filled by init from default.conf and applet parameters, then read for the PlayFile.url and
	 * FileServlet.url keys.
	 */
	private Properties config = new Properties();

}
