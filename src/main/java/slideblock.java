/*
 * An applet that loads a list of pictures and cycles through them with a block-wipe transition,
 * drawing a caption and an optional bevelled border over each frame and opening a per-item link on
 * click. init reads every setting from applet parameters into fields. start launches a thread
 * whose run loads each picture's pixels once, then loops: program composes the frame into vimage,
 * repaint leads to paint, which layers text and border in the offscreen image oi and copies it to
 * screen. The mouse handlers share framestep with that loop, and stop discards images so the next
 * start reloads them.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

public class slideblock extends Applet implements Runnable {
 Thread t=null;
 boolean suspended=false;
 Image oi,vimage,photo[];
 MediaTracker tracker;
 PixelGrabber imagegrabber;
 Graphics og;
 /**
  * data[i] holds picture i's pixels row by row with row length picw[i]; vdata is the width*height
  * frame buffer handed to MemoryImageSource.
  */
 int width=0,height=0,bgr,bgg,bgb,total,picw[],pich[],data[][],vdata[],textalign=0,textfontsize=12,textfontstyle=Font.PLAIN;
 String textfont="TimesRoman";
 Color bg,textcolor=Color.red;
 int fontw=10,fonth=10,fontd=2;
 Font tf;
 String it[][];
 boolean loaded=false,firsttime=true;
 int delay=100,border=0;
 Color bordercolor;
 boolean borderout=true,copyright=false;
 /**
  * fit 1 stretches each picture to the canvas, any other value shows it at natural size centred;
  * framestep 1 advances through items and 0 holds the current one.
  */
 int fit=1,id=0,framestep=1;
 float df=0,fadestep=0.1f;
 /**
  * db is transition progress from 0 to blocksize, and bx/by are the edges derived from it inside
  * each block.
  */
 int db=0,bstep=1,blocksize=10,blockdir=2,bx=10,by=10;
 boolean randomtrans=false;
 int wstart,vwstart,hstart,vhstart,wstart2,vwstart2,hstart2,vhstart2;
 boolean registered=false;

 public void init() {
  super.init();

  // registration code: prefix 198, last digit is a check digit over prefix*middle
  int regcode=new Integer(getParameter("regcode")).intValue();
  int prefix=regcode/100000;
  // middle is the four digits between the prefix and the final digit.
  int middle=(regcode/10)-(prefix*10000);
  int check=(regcode)%10;
  if ((prefix==198)&&(check==((prefix*middle)%10))) { registered=true; }

  // bgcolor is three space-separated integers "r g b", used wherever a picture does not cover the
  // canvas.
  int rgb[]=parseInt(getParameter("bgcolor"));     bgr=rgb[0];bgg=rgb[1];bgb=rgb[2];  bg=new Color(bgr,bgg,bgb);
  delay=Integer.parseInt(getParameter("delay"));
  // border has three '|' fields: width in pixels, "r g b" colour, and a word starting OUT for a
  // raised bevel, anything else sunken.
  String bo[]=parse(getParameter("border"));        border=parseInt(bo[0])[0];
                                                     int col[]=parseInt(bo[1]);  bordercolor=new Color(col[0],col[1],col[2]);
                                                     if (bo[2].trim().toUpperCase().startsWith("OUT")) borderout=true; else borderout=false;
  // text has five '|' fields: position code, font name, numeric style, size, and "r g b" colour.
  String t[]=parse(getParameter("text"));
                                                     // Codes are row letter U/M/L then column letter
                                                     // L/M/R, mapped row-major to 0..8; anything
                                                     // unmatched, including LR, becomes 8 (lower right).
                                                     if (t[0].trim().toUpperCase().startsWith("UL")) textalign=0;
                                                     else if (t[0].trim().toUpperCase().startsWith("UM")) textalign=1;
                                                     else if (t[0].trim().toUpperCase().startsWith("UR")) textalign=2;
                                                     else if (t[0].trim().toUpperCase().startsWith("ML")) textalign=3;
                                                     else if (t[0].trim().toUpperCase().startsWith("MM")) textalign=4;
                                                     else if (t[0].trim().toUpperCase().startsWith("MR")) textalign=5;
                                                     else if (t[0].trim().toUpperCase().startsWith("LL")) textalign=6;
                                                     else if (t[0].trim().toUpperCase().startsWith("LM")) textalign=7;
                                                     else textalign=8;
                                                     textfont=t[1];
                                                     textfontstyle=parseInt(t[2])[0];
                                                     textfontsize=parseInt(t[3])[0];
                                                     col=parseInt(t[4]);  textcolor=new Color(col[0],col[1],col[2]);
  fit=Integer.parseInt(getParameter("canvasfit"));
  blocksize=Integer.parseInt(getParameter("blocksize"));
  // Values above 2 turn on a random direction 0..2, redrawn for each transition.
  blockdir=Integer.parseInt(getParameter("blockdirection"));  if (blockdir>2) {randomtrans=true;blockdir=(int)(Math.random()*1000)%3;}
  total=Integer.parseInt(getParameter("total"));
  it=new String[total][3];
  for(int i=0;i<total;i++) { showStatus("Reading item "+i+"...");
                             // Each itemN holds "image path|caption|link"; a caption or link
                             // starting with NONE is not shown or followed.
                             String s[]=parse(getParameter("item"+i));  for(int j=0;j<3;j++) { it[i][j]=s[j]; } }
  width=size().width; height=size().height;  resize(width,height);
  oi=createImage(width,height);  og=oi.getGraphics();
  vdata=new int[width*height];
 }

 /**
  * Setting framestep to 0 makes the loop keep showing the current picture; the link resolves
  * against the document base.
  */
 public boolean mouseDown(java.awt.Event e,int x,int y) { repaint();
                                                          framestep=0;
                                                          if (!it[id][2].trim().toUpperCase().startsWith("NONE")) { try { URL gotoURL=null;
                                                                                                                        showStatus("Connecting "+it[id][2]+"...");
                                                                                                                        gotoURL=new URL(getDocumentBase(),it[id][2]);
                                                                                                                        getAppletContext().showDocument(gotoURL); }
                                                                                                                        catch(Exception ue) { ue.printStackTrace(); } }
                                                          return true; }
 /**
  * Leaving the applet hides the mark and lets the slideshow advance again.
  */
 public boolean mouseExit(java.awt.Event e,int x,int y) { showStatus("slideblock (C) 2000 Sample Studio");
                                                          copyright=false;
                                                          framestep=1;
                                                          repaint();
                                                          return true; }
 /**
  * Hovering holds the current picture and shows the mark and its link in the status bar.
  */
 public boolean mouseMove(java.awt.Event e,int x,int y) { copyright=true;
                                                          framestep=0;
                                                          repaint();
                                                          if (!it[id][2].trim().toUpperCase().startsWith("NONE")) { showStatus(it[id][2]); }
                                                          return true; }
    public void paint(Graphics g) {
        // Until run has loaded every picture vimage does not exist, so nothing is drawn.
        if (!loaded) { return; }
        // The font is built once here because its metrics need a graphics context; a style other
        // than bold, italic or both falls back to plain.
        if (firsttime) { og.setColor(textcolor);
                         if (textfontstyle==Font.BOLD) {tf=new Font(textfont,Font.BOLD,textfontsize);}
                         else if (textfontstyle==Font.ITALIC) {tf=new Font(textfont,Font.ITALIC,textfontsize);}
                         else if (textfontstyle==Font.BOLD+Font.ITALIC) {tf=new Font(textfont,Font.BOLD+Font.ITALIC,textfontsize);}
                         else {tf=new Font(textfont,Font.PLAIN,textfontsize);}  og.setFont(tf);
                         fonth=og.getFontMetrics().getHeight();  fontd=og.getFontMetrics().getDescent();  firsttime=false; }
        if (!it[id][2].trim().toUpperCase().startsWith("NONE")) { showStatus(it[id][2]); }
        // The frame goes down first so caption, border and mark overlay it.
        og.drawImage(vimage,0,0,this);
        og.setFont(tf);  fontw=og.getFontMetrics().stringWidth(it[id][1]);
        int x=0,y=0;
        // y is the text baseline; for example fonth 15 and border 2 put upper-row text at baseline
        // 17.
        if (textalign==0) { x=border+2;           y=fonth+border; }
        else if (textalign==1) { x=(width-fontw)/2;    y=fonth+border; }
        else if (textalign==2) { x=width-fontw-border-2;  y=fonth+border; }
        else if (textalign==3) { x=border+2;           y=(height+fonth)/2; }
        else if (textalign==4) { x=(width-fontw)/2;    y=(height+fonth)/2; }
        else if (textalign==5) { x=width-fontw-border-2;  y=(height+fonth)/2; }
        else if (textalign==6) { x=border+2;           y=height-border-2; }
        else if (textalign==7) { x=(width-fontw)/2;    y=height-border-2; }
        else if (textalign==8) { x=width-fontw-border-2;  y=height-border-2; }
        // Four copies shifted one pixel each way in blue form an outline before the coloured text
        // is drawn on top.
        if (!it[id][1].trim().toUpperCase().startsWith("NONE")) { og.setColor(Color.blue);
                                                                  og.drawString(it[id][1],x-1,y); og.drawString(it[id][1],x+1,y);
                                                                  og.drawString(it[id][1],x,y-1); og.drawString(it[id][1],x,y+1);
                                                                  og.setColor(textcolor);         og.drawString(it[id][1],x,y); }
        // One 3D rectangle per border pixel, each inset by one more; border 3 draws them at
        // offsets 0, 1 and 2.
        if (border!=0) { og.setColor(bordercolor);  for(int i=0;i<border;i++) { og.draw3DRect(i,i,width-1-(i*2),height-1-(i*2),borderout); } }
	if (!registered) {
	 if (copyright) { og.setFont(new Font("Helvetica",Font.BOLD,10));
                          String s="(C) Sample Studio";
                          x=width-og.getFontMetrics().stringWidth(s)-3-border;  y=height-3-border;
                          og.setColor(Color.black);
                          og.drawString(s,x,y-1); og.drawString(s,x,y+1); og.drawString(s,x-1,y); og.drawString(s,x+1,y);
                          og.setColor(Color.green);
                          og.drawString(s,x,y); }
	}
        // Copying the finished offscreen image in one step, together with update not clearing
        // first, keeps the frame from flickering.
        g.drawImage(oi,0,0,this);
    }
    /**
     * Consecutive separators produce no empty field, so "a||b" yields two elements and later
     * fields shift down.
     */
    String[] parse(String s) { StringTokenizer st=new StringTokenizer(s,"|");  String ts[]=new String[st.countTokens()];
                               for(int i=0;i<ts.length;i++) { ts[i]=st.nextToken(); }
                               return ts; }
    int[] parseInt(String s) { StringTokenizer st=new StringTokenizer(s," ");  int ti[]=new int[st.countTokens()];
                               for(int i=0;i<ti.length;i++) { ti[i]=Integer.parseInt(st.nextToken()); }
                               return ti; }
   /**
    * Builds one frame by choosing, per pixel, between the current picture id and the next one
    * according to bx and by.
    */
   public void program() {
    int x,y,vsx,vsy,vsx2,vsy2,
        dp=0,r,g,b,r2,g2,b2,tr,tg,tb,dp2;
    float zoomx=1,zoomx2=1,zoomy=1,zoomy2=1,midx=width/2f,midy=height/2f;
    // With framestep 0, id2 equals id, so the transition blends the picture with itself and
    // nothing appears to change.
    int id2=(id+framestep)%total;
    if (width>=picw[id])  { vwstart=(width-picw[id])/2;   wstart=0; }
       else { vwstart=0;     wstart=(picw[id]-width)/2; }
    if (height>=pich[id]) { vhstart=(height-pich[id])/2;  hstart=0; }
       else { vhstart=0;     hstart=(pich[id]-height)/2; }
    if (width>=picw[id2])  { vwstart2=(width-picw[id2])/2;   wstart2=0; }
       else { vwstart2=0;     wstart2=(picw[id2]-width)/2; }
    if (height>=pich[id2]) { vhstart2=(height-pich[id2])/2;  hstart2=0; }
       else { vhstart2=0;     hstart2=(pich[id2]-height)/2; }
    // For example width 400 and picw 200 give zoomx 2, so canvas x 300 maps to (300-200)/2+100 =
    // 150 in the source; without fit the zoom stays 1 and the picture is centred unscaled.
    if (fit==1) { zoomx=(float)width/picw[id];   zoomy=(float)height/pich[id];
                  zoomx2=(float)width/picw[id2]; zoomy2=(float)height/pich[id2]; }
    float picmidx=picw[id]/2f,picmidy=pich[id]/2f,picmidx2=picw[id2]/2f,picmidy2=pich[id2]/2f;
    for(y=0;y<height;y++) { for(x=0;x<width;x++) {
     // Canvas coordinates are mapped about the canvas centre onto the picture centre, so negative
     // or too large results fall outside the picture.
     vsy=(int)((y-midy)/zoomy+picmidy);   vsx=(int)((x-midx)/zoomx+picmidx);   dp=(vsy*picw[id])+(vsx);
      // The bounds test comes before reading data, so pixels off the picture take the background
      // colour instead of indexing outside the array.
      if ((vsx>=0)&&(vsx<=picw[id]-1)&&(vsy>=0)&&(vsy<=pich[id]-1)) { r=(data[id][dp]&0xff0000)>>16;
                                                                      g=(data[id][dp]&0xff00)>>8;
                                                                      b=(data[id][dp]&0xff); }
                                                              else { r=bgr; g=bgg; b=bgb; }
     vsy2=(int)((y-midy)/zoomy2+picmidy2);   vsx2=(int)((x-midx)/zoomx2+picmidx2);   dp2=(vsy2*picw[id2])+(vsx2);
      if ((vsx2>=0)&&(vsx2<=picw[id2]-1)&&(vsy2>=0)&&(vsy2<=pich[id2]-1)) { r2=(data[id2][dp2]&0xff0000)>>16;
                                                                            g2=(data[id2][dp2]&0xff00)>>8;
                                                                            b2=(data[id2][dp2]&0xff); }
                                                                    else { r2=bgr; g2=bgg; b2=bgb; }
     // pixels past the growing bx/by edge inside each block still show the current picture
     if (((x%blocksize)>=bx)&&((y%blocksize)>=by)) { tr=r; tg=g; tb=b; } else { tr=r2; tg=g2; tb=b2; }
     // Example with blocksize 10 and direction 2 at db 4: pixels with x%10 and y%10 both at least
     // 4 keep the current picture, the rest show the next; at db 10 no pixel keeps the current
     // one.
     vdata[(y*width)+x]=(new Color(tr,tg,tb)).getRGB(); } }
    // A new Image is made from vdata every frame, which paint draws next.
    vimage=createImage(new MemoryImageSource(width,height,vdata,0,width));
   }
    public void run() {
        // Loading runs only when loaded is false, that is on the first start or after stop, and
        // draws its progress straight onto the screen.
        if (!loaded) { Graphics g=getGraphics();
                       tracker=new MediaTracker(this);
                       photo=new Image[total];  picw=new int[total];  pich=new int[total];  data=new int[total][];
                       for(int i=0;i<total;i++) { g.setColor(Color.blue);  g.fillRect(0,0,width,height);
                                                  g.setColor(Color.white); g.drawString("Loading \""+it[i][0]+"\"...",border+2,30);
                                                  photo[i]=getImage(getDocumentBase(),it[i][0]);
                                                  // The size is read only after the wait, when the
                                                  // image has finished loading.
                                                  tracker.addImage(photo[i],i);  waitForImage(i);  picw[i]=photo[i].getWidth(this); pich[i]=photo[i].getHeight(this);
                                                  data[i]=new int[picw[i]*pich[i]];
                                                  imagegrabber=new PixelGrabber(photo[i],0,0,picw[i],pich[i],data[i],0,picw[i]);
                                                  // grabPixels fills data[i] row by row with picw[i]
                                                  // pixels per row, the layout program indexes.
                                                  try { imagegrabber.grabPixels(); }
                                                   catch(InterruptedException e) { } }
                       g.dispose();  loaded=true; }
        Thread.currentThread().setPriority(4);
        while(true) {
         // Direction 0 grows vertical strips through bx, 1 horizontal strips through by, and 2
         // both at once.
         if (blockdir==0) { bx=db;   by=0;  }
         else if (blockdir==1) { bx=0;   by=db;  }
         else if (blockdir==2) { bx=db;  by=db; }
	 program();
         repaint();
         try { Thread.sleep(delay); } catch(InterruptedException e) { }
         db+=bstep;
         // db runs from 0 to blocksize inclusive, so a transition takes blocksize+1 frames;
         // blocksize 10 and delay 100 give about 1.1 seconds plus compute time, after which id
         // moves on by framestep and wraps to 0.
         if (db>blocksize) { if (randomtrans) { blockdir=(int)(Math.random()*1000)%3; } db=0; id+=framestep; if (id>=total) { id=0; } }
	 // When unregistered, a page opens whenever the minute is a multiple of 5 and the second is
	 // under 2; with a short delay this can trigger on several loop passes in that window.
	 if (!registered) { Date today=new Date();
                            if (((today.getMinutes()%5)==0)&&(today.getSeconds()<2)) { try { URL gotoURL=null;
                                                                                        gotoURL=new URL(getDocumentBase(),"http://www.sample-studio.example/");
                                                                                        getAppletContext().showDocument(gotoURL); }
                                                                                        catch(Exception ue) { ue.printStackTrace(); }
                            }
	 }
        }
    }
    /**
     * Recreates the offscreen buffers that stop cleared before starting a fresh animation thread.
     */
    public void start() { if (t==null) { if (oi==null) { oi=createImage(width,height);  og=oi.getGraphics();  vdata=new int[width*height]; }  t=new Thread(this);  t.start(); } }
    /**
     * Clearing loaded and the pixel arrays makes the next start reload every picture from scratch.
     */
    public void stop() { if ((t!=null)&&(t.isAlive())) { t.stop(); }  t=null;  oi=null;  vimage=null;  vdata=null;  loaded=false;  if (data!=null) { for(int i=0;i<total;i++) { photo[i]=null;  data[i]=null; } }
                         System.gc(); }
    public void update(Graphics g) { paint(g); }
    /**
     * checkID with true also starts loading; it returns true once the image has finished, errored
     * or been aborted, and the loop polls every 20 ms until then.
     */
    private void waitForImage(int id) { while(!tracker.checkID(id,true)) {try { Thread.sleep(20); } catch(Exception e){} } }
}
