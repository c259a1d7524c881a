/*
 * Panel showing one image in a Scalabel. The user can replace the image by dropping a file or URL
 * on it, or by picking a file in a dialog opened with the platform's popup-trigger click. The user
 * can clear it with Delete or Backspace once a primary click has given the panel focus. Each
 * change, clearing included, goes through setLogoImage(BufferedImage), which fires an action event
 * with a null command to registered listeners. A blue border marks focus and a black one marks its
 * loss.
 */
package com.solvevex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;

public class ImageDropWidget extends JPanel
										 implements FocusListener
{
	/**
	 * The drop target is attached to the image label rather than the panel, so drops are taken on
	 * the Scalabel.
	 */
	DropTarget dt;
	Scalabel _logo;

	private EventListenerList _listeners = new EventListenerList();

	public ImageDropWidget( BufferedImage bi)
	{
		setBorder( new LineBorder( Color.black,1));

		setLayout( new BorderLayout());

		_logo = new Scalabel( bi);
		add( _logo, BorderLayout.CENTER);

		setToolTipText( "Drag an image here, or use delete key to clear.");

		addFocusListener( this);
		// Focus is needed for the key listener below to receive Delete and Backspace.
		setFocusable( true);
		
		dt = new DropTarget( _logo, new ImageDropListener());
		
		addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent me)
			{
				// The file dialog opens only when this press or release is the platform's popup
				// trigger.
				maybeShowPopup( me);
			}

			public void mouseReleased( MouseEvent me)
			{
				maybeShowPopup( me);
			}
		});
		
		addKeyListener( new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				int c = e.getKeyCode();

				// Acts on key release; consuming the event stops further handling of that key.
				if ( c == KeyEvent.VK_DELETE || c == KeyEvent.VK_BACK_SPACE)
				{
					 Log.println( "############### clearLogo! #############");
					 e.consume();
					 
					 clearImage();
				}
		  }
		});

		addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent me)
			{
				if ( me.getButton() != MouseEvent.BUTTON1)
				{
					return;
				}
				
				// A primary press takes focus, which lets the delete keys work and turns the
				// border blue.
				grabFocus();
			}
		});
	}

	public void focusGained( FocusEvent fe)
	{
		// The border width goes from the initial 1 to 2 on the first focus change.
		setBorder( new LineBorder( Color.blue,2));
		Log.println( "Got focus!");
	}

	public void focusLost( FocusEvent fe)
	{
		setBorder( new LineBorder( Color.black,2));
		Log.println( "Lost focus!");
	}

	/**
	 * Called on both press and release because platforms differ on which of the two is the popup
	 * trigger.
	 */
	public void maybeShowPopup( MouseEvent me)
	{
		Log.println( "Pop?");
		if ( ! me.isPopupTrigger())
		{
			return;
		}
		
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle( "Select logo image");
		int result = chooser.showOpenDialog( this);

		if (result != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
	
		File file = chooser.getSelectedFile();

		// A typed name for a file that does not exist is ignored.
		if ( file.exists() == false)
		{
			return;
		}
		
		setLogoImage( file);
	}

	public boolean setLogoImage( BufferedImage bi)
	{
		// Accepts null, which is how clearImage empties the display; it returns true without
		// checking the image.
		_logo.setImage( bi);
		fireActionEvent( null);	// Logo changed!

		return true;
	}

	public boolean setLogoImage( File imageFile)
	{
		BufferedImage bi;

		try
		{
			// Read errors are logged and return false; so does a file that ImageIO.read cannot
			// make an image of, leaving the image as it was.
			bi = ImageIO.read( imageFile);
			if ( bi == null)
			{
				return false;
			}
		}
		catch ( Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return setLogoImage( bi);
	}

	public boolean setLogoImage( URL url)
	{
		BufferedImage bi;

		try
		{
			// Only exceptions return false here; whatever ImageIO.read returns, null included, is
			// handed on to setLogoImage(BufferedImage).
			bi = ImageIO.read( url);
		}
		catch ( Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return setLogoImage( bi);
	}
	
	public BufferedImage getImage()
	{
		// Returns null both when no image is set and when the Scalabel holds an Image that is not
		// a BufferedImage.
		Image logoImage = _logo.getImage();
		if ( logoImage instanceof BufferedImage)
		{
			return (BufferedImage)logoImage;
		}
		return null;
	}
	
	public void clearImage() 
	{
		// The cast selects the BufferedImage overload, because a bare null would match all three.
		setLogoImage( (BufferedImage) null);
	}
	
	/* ************************************************************************
	 * Action events
	 **************************************************************************/
	public void addActionListener( ActionListener l)
	{
		_listeners.add( ActionListener.class, l);
	}

	public void removeActionListener( ActionListener l)
	{
		_listeners.remove( ActionListener.class, l);
	}

	private void fireActionEvent( String cmd)
	{
		ActionEvent ae = new ActionEvent( this, 0, cmd);
	
		Object list[] = _listeners.getListenerList();
		
		// Same reverse walk over class and listener pairs as in any EventListenerList.
		for( int i = list.length - 2; i >= 0; i -= 2) {
			if ( list[ i] == ActionListener.class) {
				((ActionListener)list[ i+1]).actionPerformed( ae);
			}
		}
	}
	
	/**
	 * Accepts copy drags. On a drop it loads the image from a dropped URL or from a dropped file
	 * list.
	 */
	class ImageDropListener implements DropTargetListener
	{
		 public void dragEnter( DropTargetDragEvent dtde)
		 {
			 Log.println( "");
			 dtde.acceptDrag( DnDConstants.ACTION_COPY);
			 Log.println( "accepted!");
		 }

		 public void dragExit( DropTargetEvent dte)
		 {
			 Log.println( "");
		 }

		 public void dragOver( DropTargetDragEvent dtde)
		 {
			 Point dragPoint = dtde.getLocation();
			 Log.println( "location="+dragPoint);
		 }

		 public void drop( DropTargetDropEvent dtde)
		 {
			 Log.println( "");
			 boolean dropped = false;
			 
			 try
			 {
				 Transferable tr = dtde.getTransferable();
				 DataFlavor[] flavors = tr.getTransferDataFlavors();

				 for ( DataFlavor flavor : flavors)
				 {
					 Log.println( "possible flavor: "+flavor.getMimeType());

					 // Flavors are tried in the order the source offers them; a URL flavor ends
					 // the flavor loop.
					 if ( flavor.isMimeTypeEqual( "application/x-java-url"))
					 {
						 Log.println( "URL!");
						 dropped = true;
						 dtde.acceptDrop( DnDConstants.ACTION_COPY);
						 URL url = (URL) tr.getTransferData( flavor);
						 Log.println("URL=["+url+"]");
						 setLogoImage( url);
						 break;
					 }
					 else if ( flavor.isFlavorJavaFileListType())
					 {
						 dropped = true;
						 dtde.acceptDrop( DnDConstants.ACTION_COPY);
						 List list = (List)tr.getTransferData( flavor );
						 // Files are tried in order until one loads as an image, and the files
						 // after it are skipped.
						 for ( Object obj:list )
						 {
							 Log.println( "    File is ["+obj+"] "+obj.getClass().getName());
							 File file = (File) obj;
							 
							 if ( setLogoImage( file))
							 {
								 break;
							 }
						 }
					 }
				 }

				 // Success is reported once a supported flavor was accepted, even if no image
				 // loaded; with no usable flavor the drop is rejected.
				 if ( dropped )
				 {
					 dtde.dropComplete( true );
				 }
				 else
				 {
					 Log.println( "Drop failed! "+dtde);
					 dtde.rejectDrop();
				 }
			 }
			 catch ( Exception e)
			 {
				 e.printStackTrace();
				 dtde.rejectDrop();
			 }
		 }

		 public void dropActionChanged( DropTargetDragEvent dtde)
		 {
			 Log.println( "");
		 }
	}

}
