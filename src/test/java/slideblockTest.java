/*
 * Tests slideblock by building it over a temporary folder holding two solid-colour PNGs, with its
 * parameters held in a map that each test edits before calling show(). show() packs the applet
 * into a frame and calls init, and started() calls start and waits for the first frame. Assertions
 * read the frame program() built (vdata), or copy the off-screen image after a paint on the event
 * thread. The stub and context methods record every picture request, link and status text into
 * lists that the tests inspect. After each test, close() stops any running animation thread and
 * disposes every frame.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives slideblock as its host does: the applet sits in a shown Frame, this class is its stub and
 * context (parameters from a map, the document base a folder of pictures, links and status texts
 * recorded), and init, start, the mouse methods, paint and stop are called in the host's order.
 * Every run is unregistered (regcode 0).
 */
public class slideblockTest implements AppletStub, AppletContext {
 /**
  * Solid colours to compare pixels with: PURPLE matches the border colour "128 0 128" and YELLOW
  * the caption colour "255 255 0".
  */
 static final Color RED=new Color(255,0,0),CYAN=new Color(0,255,255),YELLOW=new Color(255,255,0),PURPLE=new Color(128,0,128);
 @Rule public TemporaryFolder folder=new TemporaryFolder();
 final Map<String,String> params=new HashMap<>();
 /**
  * Synchronized, so that additions and the contains checks made from different threads are
  * serialised.
  */
 final List<String> status=Collections.synchronizedList(new ArrayList<>());
 /**
  * shown holds each URL passed to showDocument; read holds, in call order, each URL passed to
  * getImage.
  */
 final List<URL> shown=new ArrayList<>(),read=new ArrayList<>();
 /**
  * Every applet that show() built, so that close() can stop and dispose each one.
  */
 final List<slideblock> applets=new ArrayList<>();
 /**
  * Runs inside getImage before the image is created. It does nothing unless the loading test
  * replaces it to sample the screen.
  */
 Runnable onRead=() -> {};
 /**
  * base is the temporary folder; code is its "code/" subfolder, which is never created.
  */
 URL base,code;

 @Before public void page() throws Exception {
  // The 30x20 and 20x30 shapes differ, so the canvasfit test can tell stretching apart from
  // centring.
  picture("a.png",30,20,RED);  picture("b.png",20,30,CYAN);
  // A directory's URI ends in a slash, so new URL(base,"a.png") resolves to a file inside the
  // folder.
  base=folder.getRoot().toURI().toURL();  code=new URL(base,"code/");
  // Defaults: a 60000 delay keeps the first frame on screen while it is checked, border width 0
  // draws no border, canvasfit 1 stretches, item0 has the caption Alpha and the link one.html, and
  // item1 has neither.
  String[][] p={{"regcode","0"},{"bgcolor","255 255 255"},{"delay","60000"},{"border","0|128 0 128|OUT"},
                {"text","UL|TimesRoman|1|14|255 255 0"},{"canvasfit","1"},{"blocksize","4"},{"blockdirection","0"},
                {"total","2"},{"item0","a.png|Alpha|one.html"},{"item1","b.png|NONE|NONE"}};
  for (String[] kv : p) { params.put(kv[0],kv[1]); }
 }

 @After public void close() throws Exception {
  // Only applets with a live thread are put to sleep and stopped; every frame is disposed.
  for (slideblock a : applets) { if (a.t!=null) { asleep(a);  a.stop(); }  ((Frame)a.getParent()).dispose(); }
 }

 /**
  * Waits until the animation thread sleeps. Thread.stop() in stop() can end it inside an AWT call
  * that holds the event queue's lock, and every later AWT call would wait for that lock.
  */
 static void asleep(slideblock a) throws Exception {
  // The long delay makes the next sleep long enough to be seen. t is copied so that the wait keeps
  // watching the same thread.
  a.delay=60000;  Thread t=a.t;
  waitFor(() -> t.getState()==Thread.State.TIMED_WAITING);
 }

 void picture(String name,int w,int h,Color c) throws Exception {
  BufferedImage i=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
  // Every pixel gets c, so any sampled pixel of the loaded picture must equal c.
  for (int y=0;y<h;y++) { for (int x=0;x<w;x++) { i.setRGB(x,y,c.getRGB()); } }
  ImageIO.write(i,"png",new File(folder.getRoot(),name));
 }

 /** The applet in a shown frame, initialised. */
 slideblock show() {
  // After pack, the preferred 150x90 becomes the applet's size, which init reads as width and
  // height.
  slideblock a=new slideblock();  a.setStub(this);  a.setPreferredSize(new Dimension(150,90));
  // The frame is packed and shown before init, so the component already has its size when init
  // runs.
  Frame f=new Frame();  f.add(a);  f.pack();  f.setVisible(true);  applets.add(a);
  a.init();
  return a;
 }

 /** Starts the applet and waits for its first frame. */
 slideblock started(slideblock a) throws Exception { a.start();  waitFor(() -> a.vimage!=null);  return a; }

 static void waitFor(BooleanSupplier b) throws Exception {
  // Polls every 2 ms; after 10 seconds assertTrue fails the test with "timed out".
  long end=System.currentTimeMillis()+10000;
  while (!b.getAsBoolean()) { assertTrue("timed out",System.currentTimeMillis()<end);  Thread.sleep(2); }
 }

 /** A pixel of the frame that program() built. */
 static Color pixel(slideblock a,int x,int y) { return new Color(a.vdata[y*a.width+x]); }

 /**
  * The off-screen image after a paint on the event thread, as the host paints. It is copied there
  * too, because a repaint that the applet asked for can paint oi again on that thread at any time.
  */
 static BufferedImage painted(slideblock a) throws Exception {
  BufferedImage i=new BufferedImage(a.width,a.height,BufferedImage.TYPE_INT_RGB);
  // invokeAndWait returns only after both the paint and the copy have run on the event thread.
  EventQueue.invokeAndWait(() -> { a.paint(a.getGraphics());  i.getGraphics().drawImage(a.oi,0,0,null); });
  return i;
 }

 /** A pixel of the painted off-screen image. */
 static Color painted(slideblock a,int x,int y) throws Exception { return new Color(painted(a).getRGB(x,y)); }

 /** Pixels of colour c in the painted off-screen image: their count, mean x and mean y. */
 static int[] find(slideblock a,Color c,int x0,int y0) throws Exception {
  // Scans from (x0,y0) to the bottom-right corner. For example, y0=45 checks only the lower half
  // of a 90-high applet.
  BufferedImage i=painted(a);  int n=0,sx=0,sy=0;
  for (int y=y0;y<a.height;y++) { for (int x=x0;x<a.width;x++) {
   if (i.getRGB(x,y)==c.getRGB()) { n++;  sx+=x;  sy+=y; } } }
  // Integer means, or -1 for both when no pixel matched.
  return new int[]{n,n==0?-1:sx/n,n==0?-1:sy/n};
 }

 /**
  * MR is index 5 in the order UL..LR, so textalign is 5; style 2 is Font.ITALIC, and bgcolor "255
  * 255 255" is white.
  */
 @Test public void initTakesEveryParameter() {
  params.put("border","3|128 0 128|IN");  params.put("text","MR|Serif|2|18|255 255 0");
  params.put("canvasfit","0");  params.put("blockdirection","1");
  slideblock a=show();
  assertFalse(a.registered);
  assertEquals(Color.white,a.bg);  assertEquals(60000,a.delay);
  assertEquals(3,a.border);  assertEquals(PURPLE,a.bordercolor);  assertFalse(a.borderout);
  assertEquals(5,a.textalign);  assertEquals("Serif",a.textfont);  assertEquals(Font.ITALIC,a.textfontstyle);
  assertEquals(18,a.textfontsize);  assertEquals(YELLOW,a.textcolor);
  assertEquals(0,a.fit);  assertEquals(4,a.blocksize);  assertEquals(1,a.blockdir);  assertFalse(a.randomtrans);
  assertEquals(2,a.total);  assertArrayEquals(new String[]{"b.png","NONE","NONE"},a.it[1]);
  assertEquals(150,a.width);  assertEquals(90,a.height);
 }

 /**
  * Any blockdirection above two sets randomtrans. With delay 1, transitions come quickly until
  * blockdir has shown three different values.
  */
 @Test public void blockdirectionAboveTwoIsPickedAgainAtEachTransition() throws Exception {
  params.put("blockdirection","3");  params.put("delay","1");
  slideblock a=show();
  assertTrue(a.randomtrans);
  Set<Integer> seen=new HashSet<>();
  started(a);
  waitFor(() -> { seen.add(a.blockdir);  return seen.size()==3; });
 }

 /**
  * A Robot samples screen point (100,70) of the applet as each picture is requested, so two blue
  * samples show the blue screen is up before each load.
  */
 @Test public void loadingShowsABlueScreenAndReadsEachPictureFromThePage() throws Exception {
  slideblock a=show();
  Robot robot=new Robot();  robot.waitForIdle();
  Point p=a.getLocationOnScreen();
  List<Color> screen=new ArrayList<>();
  onRead=() -> { Toolkit.getDefaultToolkit().sync();  screen.add(robot.getPixelColor(p.x+100,p.y+70)); };
  started(a);
  assertEquals(Arrays.asList(new URL(base,"a.png"),new URL(base,"b.png")),read);
  assertEquals(Arrays.asList(Color.blue,Color.blue),screen);
  assertEquals(30,a.picw[0]);  assertEquals(30,a.pich[1]);
  // Both pictures hold 600 pixels (30x20 and 20x30), so index 599 is the last pixel of each.
  assertEquals(RED.getRGB(),a.data[0][599]);  assertEquals(CYAN.getRGB(),a.data[1][599]);
 }

 @Test public void nextPictureGrowsInsideEveryBlockFromItsEdge() throws Exception {
  // blocksize 4 at db 2: (5,7) lies left of the growing edge but below the top one, (7,5) the
  // other way round, (7,7) past both.
  Color[][] expected={{CYAN,RED},{RED,CYAN},{CYAN,CYAN}};
  for (int dir=0;dir<3;dir++) {
   params.put("blockdirection",""+dir);
   // db is set before start, so the first frame is drawn at step 2.
   slideblock a=show();  a.db=2;  started(a);
   assertEquals("direction "+dir,expected[dir][0],pixel(a,5,7));
   assertEquals("direction "+dir,expected[dir][1],pixel(a,7,5));
   assertEquals("direction "+dir,RED,pixel(a,7,7));
  }
 }

 @Test public void afterTheLastPictureTheFirstComesAgain() throws Exception {
  params.put("delay","200");
  // Starting at id 1 shows b growing into a, so pixel (5,7) is already red while (7,7) is still
  // cyan. The 200 ms delay then lets id wrap back to 0.
  slideblock a=show();  a.id=1;  a.db=2;  started(a);
  assertEquals(RED,pixel(a,5,7));  assertEquals(CYAN,pixel(a,7,7));
  waitFor(() -> a.id==0);
 }

 @Test public void canvasfitStretchesEachAxisOrCentresOnTheBackground() throws Exception {
  slideblock stretched=started(show());
  params.put("canvasfit","0");
  slideblock centred=started(show());
  // Stretching the 30x20 picture to 150x90 makes both corners red.
  assertEquals(RED,pixel(stretched,0,0));  assertEquals(RED,pixel(stretched,149,89));
  // the 30x20 picture centred on 150x90 covers x 60..89, y 35..54
  assertEquals(RED,pixel(centred,60,35));  assertEquals(RED,pixel(centred,89,54));
  assertEquals(Color.white,pixel(centred,59,35));  assertEquals(Color.white,pixel(centred,89,55));
 }

 @Test public void captionIsDrawnWithABlueOutlineAndNoneHidesIt() throws Exception {
  slideblock a=started(show());
  // The caption Alpha at UL puts yellow and blue pixels in the picture, and none from y 45 down.
  assertTrue(find(a,YELLOW,0,0)[0]>0);  assertTrue(find(a,Color.blue,0,0)[0]>0);
  assertEquals(0,find(a,YELLOW,0,45)[0]);
  params.put("item0","a.png|NONE|one.html");
  slideblock none=started(show());
  assertEquals(0,find(none,YELLOW,0,0)[0]);  assertEquals(0,find(none,Color.blue,0,0)[0]);
 }

 @Test public void captionTakesItsPositionAndStyle() throws Exception {
  String[] pos={"UL","UM","UR","ML","MM","MR","LL","LM","LR"};
  // The style index is i%5, so index 4 gives the last entry here, Font.PLAIN.
  int[] style={Font.PLAIN,Font.BOLD,Font.ITALIC,Font.BOLD+Font.ITALIC,Font.PLAIN};
  for (int i=0;i<pos.length;i++) {
   params.put("text",pos[i]+"|TimesRoman|"+(i%5)+"|14|255 255 0");
   slideblock a=started(show());
   int[] c=find(a,YELLOW,0,0);
   // Scaling the centroid by three gives the column and row thirds. For UL, a small mean x and y
   // give 0 and 0; for LR, both give 2.
   assertEquals(pos[i],i%3,c[1]*3/a.width);  assertEquals(pos[i],i/3,c[2]*3/a.height);
   assertEquals(pos[i],style[i%5],a.tf.getStyle());
  }
 }

 @Test public void borderIsRaisedForOutSunkenOtherwiseAndNoneAtZero() throws Exception {
  String[] border={"3|128 0 128|OUT","3|128 0 128|IN","0|128 0 128|OUT"};
  // OUT draws the left edge brighter and the right edge darker, and IN the reverse. Width 0 leaves
  // the red picture at x 2.
  Color[][] expected={{PURPLE.brighter(),PURPLE.darker()},{PURPLE.darker(),PURPLE.brighter()},{RED,RED}};
  for (int k=0;k<border.length;k++) {
   params.put("border",border[k]);
   slideblock a=started(show());
   assertEquals(border[k],expected[k][0],painted(a,2,40));
   assertEquals(border[k],expected[k][1],painted(a,a.width-3,40));
   // x 3 is the first column inside a 3-pixel border.
   assertEquals(border[k],RED,painted(a,3,40));
  }
 }

 @Test public void clickShowsTheLinkResolvedAgainstThePageAndHoldsThePicture() throws Exception {
  slideblock a=show();
  // The link is resolved against the document base, and framestep 0 holds the picture.
  assertTrue(a.mouseDown(null,10,10));
  assertEquals(Arrays.asList(new URL(base,"one.html")),shown);
  assertEquals(0,a.framestep);
  params.put("item0","a.png|Alpha|NONE");
  // With the link NONE, a click shows no document, so shown keeps its single entry.
  show().mouseDown(null,10,10);
  assertEquals(1,shown.size());
 }

 @Test public void hoverHoldsThePictureUntilThePointerLeaves() throws Exception {
  // A 5 ms delay makes the pictures change quickly. Giving item1 a link means whichever picture is
  // held has a link to report.
  params.put("delay","5");  params.put("item1","b.png|NONE|two.html");
  slideblock a=started(show());
  a.mouseMove(null,10,10);
  // The 50 ms sleep lets the hover take effect; id must then stay unchanged for 300 ms.
  Thread.sleep(50);  int held=a.id;
  for (long end=System.currentTimeMillis()+300;System.currentTimeMillis()<end;Thread.sleep(1)) { assertEquals(held,a.id); }
  assertTrue(status.contains(a.it[held][2]));
  a.mouseExit(null,0,0);
  // Leaving restores the applet's credit line as the status text.
  assertTrue(status.contains("slideblock (C) 2000 Sample Studio"));
  waitFor(() -> a.id!=held);
 }

 @Test public void unregisteredShowsTheStudioWhileHovering() throws Exception {
  slideblock a=started(show());
  assertFalse(a.registered);
  a.mouseMove(null,10,10);
  // While hovering, green studio text appears in the lower-right quarter from (75,60); after the
  // exit none remains anywhere.
  assertTrue(find(a,Color.green,75,60)[0]>0);
  a.mouseExit(null,0,0);
  assertEquals(0,find(a,Color.green,0,0)[0]);
 }

 @Test public void stopEndsTheAnimationAndDropsThePictures() throws Exception {
  slideblock a=started(show());
  Thread t=a.t;
  // asleep comes first, as its own comment requires.
  asleep(a);  a.stop();
  t.join(5000);
  assertFalse(t.isAlive());
  assertNull(a.t);  assertNull(a.photo[0]);  assertNull(a.data[1]);  assertNull(a.vimage);
  // Starting again reloads the pictures. The centre pixel is red because the stretched a.png fills
  // the applet.
  started(a);
  assertEquals(RED,painted(a,75,45));
 }

 // AppletStub
 public boolean isActive() { return true; }
 public URL getDocumentBase() { return base; }
 public URL getCodeBase() { return code; }
 /**
  * A name missing from the map gives null.
  */
 public String getParameter(String name) { return params.get(name); }
 public AppletContext getAppletContext() { return this; }
 /**
  * Resizing is ignored, so the size stays as the frame's layout set it.
  */
 public void appletResize(int width,int height) { }

 // AppletContext
 public AudioClip getAudioClip(URL url) { return null; }
 /**
  * Records the URL and runs the hook before the toolkit creates the image from the file URL.
  */
 public Image getImage(URL url) { read.add(url);  onRead.run();  return Toolkit.getDefaultToolkit().createImage(url); }
 public Applet getApplet(String name) { return null; }
 public Enumeration<Applet> getApplets() { return null; }
 public void showDocument(URL url) { shown.add(url); }
 /**
  * The target is ignored; only the URL is recorded.
  */
 public void showDocument(URL url,String target) { shown.add(url); }
 public void showStatus(String s) { status.add(s); }
 public void setStream(String key,InputStream stream) { }
 public InputStream getStream(String key) { return null; }
 public Iterator<String> getStreamKeys() { return null; }
}
