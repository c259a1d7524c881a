/*
 * Renders a song's recall sheets and, if gear printing is on, one page per gear unit into a PDF
 * written to the stream given at construction, using the iText library. doPrint clones the song
 * and starts a chain of jobs in which each job's run() calls the next step: sheets are pulled one
 * by one from SongEdit, then unit names are taken from a queue and each unit goes through UnitView
 * loading, RecallSheet layout and painting. Every page is begun by newPage, which opens the
 * document on its first call, is laid out in an offscreen frame at twice the printable size, and
 * is painted through a template drawn at half scale. The progress monitor's run() calls done(),
 * which applies the page labels and closes the document and the stream.
 */
package com.solvevex.CalleLio;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageLabels;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.solvevex.gear.RecallSheet;
import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitView;
import com.solvevex.song.Song;
import com.solvevex.song.TitleBlock;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.teaboy.TeaboyVersion;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JFrame;

public class SongPrinter
	{
	/* PDF Document/Page Parameters */
	private Document _doc;
	/**
	 * Stays null until the first newPage, which uses that to choose between opening the document
	 * and starting a further page; done() sets it back to null.
	 */
	private PdfWriter _writer = null;
	/**
	 * Graphics of the current page template; setG2 disposes the previous one before replacing it.
	 */
	private Graphics2D _g2 = null;
	private OutputStream _oStream = null;

	private JFrame _frame;
	
	private SongEdit _songEdit = null;

	/**
	 * Counts pages created so far, so it is 1 after the first newPage; page labels are keyed by
	 * this number.
	 */
	private int _pageNumber = 0;
	/**
	 * Set in doPrint to one more than the song's unit count and read only for the progress text.
	 */
	private int _pageCount = 1;
	/**
	 * Units handled so far, skipped disabled ones included; with _unitMax it picks each unit's
	 * slice of the progress bar.
	 */
	private int _unitCount = 0;
	private int _unitMax;

	/**
	 * Channels per line and lines per page that doPrint writes into the print preferences,
	 * replacing what they held.
	 */
	private int _consoleCPL = 8;
	private int _consoleLPP = 3;

	private PrintMonitor _progress = null;

	/**
	 * Filled page by page while printing and handed to the writer in done(), before the document
	 * closes.
	 */
	PdfPageLabels _pageLabels = null;

	/**
	 * A clone of the caller's song, owned by this printer and destroyed in done().
	 */
	Song _song;
	boolean _doCover = true;

	PrintPrefs _pprefs;

	int _sheetNum = 0;

	/**
	 * PrintMonitor is an implementation of the JobMonitor class and is used to display the progress of page printing.
	 */
	abstract class PrintMonitor extends JobMonitor
		{

		public PrintMonitor(Component parent, String msg, Object obj)
			{
			super(parent, msg, obj);
			}

		/*** Job Implementation ***/

		public abstract void run();
		
		/**
		 * Empty body, so notes sent here are dropped; noteSet2 puts its text on the progress bar.
		 */
		public void noteSet(String note)
			{
			}

		public void noteSet2(String note)
			{
			_pbar.setString(note);
			}

		} /* class PrintMonitor */

	/**
	 * Offscreen frame that each sheet is added to and packed in, so Swing lays it out at page size
	 * before painting; created in doPrint, disposed in done().
	 */
	private JFrame _layoutFrame;

	/**
	 * The stream is closed in done(); editsong may be null, in which case doPrint builds a
	 * SongEdit.
	 */
	public SongPrinter(SongEdit editsong, OutputStream os)
		{
		_songEdit = editsong;
		_oStream = os;
		_doc = new Document();
		}

	public void destroy()
		{
		done();
		}

	/**************************************************************************
	 * Creates the PDF writer, sets the document metadata and opens the document.
	 **************************************************************************/
	private void open(Song song)
		{
		Log.println("###################################### open()");

		try
			{

			// The writer has to be attached to the document before open(); this is the only place
			// it is created.
			_writer = PdfWriter.getInstance(_doc,_oStream);
			_writer.setPdfVersion(PdfWriter.VERSION_1_6);

			_doc.addTitle(song.getInfo("Song"));
			_doc.addAuthor(song.getInfo("Engineer"));
			_doc.addSubject("session recall sheets for " + song.getInfo("Client"));
			_doc.addKeywords("Artist: " + song.getInfo("Artist") + "\nProducer:"
			        + song.getInfo("Producer") + "\nContact:" + song.getInfo("Artist"));
			_doc.addCreator("Teaboy " + TeaboyVersion.getVersion() + ", using iText PDF library");

			_doc.open();

			}
		catch (DocumentException de)
			{
			System.err.println(de.getMessage());
			Misc.reportException(de, "while creating PDF document");
			}
		}

	private Graphics2D getG2()
		{
		return _g2;
		}

	/**
	 * Passing null just disposes the current graphics.
	 */
	private void setG2(Graphics2D g2)
		{
		if (_g2 != null)
			_g2.dispose();
		_g2 = g2;
		}

	private void incrementPageNumber()
		{
		_pageNumber++;
		}

	/**************************************************************************
	 * Returns the page currently being drawn.
	 */

	public int getPageNumber()
		{
		return _pageNumber;
		}

	/**************************************************************************
	 * Returns the total number of pages.
	 */
	public int getPageCount()
		{
		return _pageCount;
		}

	/**************************************************************************
	 * Returns the available page dimension.
	 **************************************************************************/
	public Dimension getInnerPageSize()
		{
		Rectangle rect = _doc.getPageSize();
		Log.println("getPageSize:: outer w=" + rect.getWidth() + " h=" + rect.getHeight());
		int w = (int) (_doc.right() - _doc.left());
		int h = (int) (_doc.top() - _doc.bottom());
		Log.println("getPageSize:: inner w=" + w + " h=" + h);
		return new Dimension(w, h);
		}

	/**
	 * Twice the inner size, so 540 by 720 becomes 1080 by 1440; the compound assignment casts the
	 * float product back to int.
	 */
	public Dimension getPixelPageSize()
		{
		Dimension size = getInnerPageSize();
		float scale = 2;
		size.width *= scale;
		size.height *= scale;
		return size;
		}

	/**************************************************************************
	 * Initializes a new PDF page.
	 **************************************************************************/
	public boolean newPage(boolean isLandscape) throws RuntimeException
		{
		setG2(null);
		if (_progress.isCancelled())
			throw new RuntimeException("Printing Canceled");

		incrementPageNumber();

		Log.println("creating page " + getPageNumber());

		if (isLandscape)
			{
			_doc.setPageSize(PageSize.LETTER.rotate());
			}
		else
			{
			_doc.setPageSize(PageSize.LETTER);
			}

		if (_writer == null)
			{
			open(_song);
			}
		else
			{
			_doc.newPage();
			}

		return true;
		}

	/***************************************************************************
	 * Creates a double-resolution template graphics placed on the current page at half scale.
	 * @return the template's Graphics2D
	 **************************************************************************/
	public Graphics2D getPageGraphics()
		{
		getInnerPageSize();

		Dimension pspx = getPixelPageSize();

		try
			{
			PdfContentByte cb = _writer.getDirectContent();

			PdfTemplate tp = cb.createTemplate(pspx.width, pspx.height);

			_g2 = tp.createGraphics(pspx.width, pspx.height);

			Log.println("SongPrinter::getPageGraphics w=" + pspx.width + " h=" + pspx.height);

			float scale = (float) 0.5;
			// The six numbers form the transform: 0.5 on both axes, no shear, moved to the left
			// and bottom margins.
			cb.addTemplate(tp, scale, 0, 0, scale, _doc.left(), _doc.bottom());
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}

		return _g2;
		}

	/**************************************************************************
	 * Prints the cover page with the song's title, artist and date.
	 **************************************************************************/
	public boolean printCover(Song song)
		{
		try
			{

			String s = "Cover page\n";
			s += "I use this page to experiment with " + Document.getVersion() + "\n";
			s += "Please bear with me...\n";

			_doc.add(new Paragraph(s));

			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("E ddMMMyy hh:mm:ss a");
			String now = df.format(date);

			_doc.add(new Paragraph("Document printed: " + now));

			// Numbered list with a 20-point indent for the numbers.
			List list = new List(true, 20);
			list.add(new ListItem("Title: " + song.getInfo("Song")));
			list.add(new ListItem("Artist: " + song.getInfo("Artist")));
			list.add(new ListItem("Date: " + song.getInfo("Date")));
			_doc.add(list);

			return true;

			}
		catch (DocumentException de)
			{
			System.err.println(de.getMessage());
			return false;
			}

		}

	/**
	 * Needs the layout frame and song that doPrint sets, since both are used without a null check.
	 */
	public void done()
		{
		Log.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! done !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Log.println("_writer = " + _writer);
		// Labels must reach the writer before the document closes, because closing writes out the
		// finished file.
		if (_pageLabels != null && _writer != null)
			_writer.setPageLabels(_pageLabels);

		_layoutFrame.dispose();
		_layoutFrame = null;
		_song.destroy();
		_song = null;

		setG2(null);
		
		_doc.close();
				
		_writer = null;
		_doc = null;

		try
			{
			_oStream.close();
			}
		catch (IOException e)
			{
			Teaboy.alert("Error closing print file\n" + e);
			}

		_progress = null;
		_frame = null;
		_progress = null;
		Runtime.getRuntime().runFinalization();
		}

	/**************************************************************************
	 * Prints the complete book.
	 **************************************************************************/
	public void doPrint(Song song, PrintPrefs pprefs)
		{
		_layoutFrame = new JFrame();

		// Works on a clone so done() can destroy it without touching the caller's song.
		_song = song.clone();

		if (_songEdit == null)
			_songEdit = new SongEdit(song, _frame);

		_pprefs = pprefs;
		
		_pprefs.setChansPerLine(_consoleCPL);
		_pprefs.setLinesPerPage(_consoleLPP);

		_pageCount = 1 + _song.getUnitCount();
		_pageLabels = new PdfPageLabels();

		/**
		 * PrintMonitor is a JobMonitor that is shown during paging. Its run() method is called when the print job
		 * is complete.
		 */

		String msg = "Printing...";
		
		_doCover = true;
		_progress = new PrintMonitor(_frame, msg, null)
			{
			public void run()
				{
				done();
				}
			};

		/******************************* Sheets *******************************/

		TeaboyJob sheetJob = new TeaboyJob(_progress, null)
			{
			public void run()
				{
				printSheetsStart();
				}
			}; 
			
		_progress.setNote("printing sheets");
		sheetJob.finish();

		}
	
	private void printSheetsStart()
		{
		_songEdit.resetSheets(_pprefs);           // create all sheets

		printSheets();
		}

	/**
	 * Hands job1 to SongEdit. A false return means no sheets are left, and gear printing starts;
	 * otherwise job1's run() later passes the sheet to printSheets2, which comes back here, so the
	 * two methods recurse until the sheets run out.
	 */
	private void printSheets()
		{
		Log.println("1");
		boolean success;
		
		TeaboyJob job1 = new TeaboyJob(_progress, null)
			{
			public void run()
				{
				printSheets2(this);
				}
			};

		success = _songEdit.getNextSheet(job1);            // request the next sheet

		if (!success) //no more sheets
			{
			Log.println("_progress = " + _progress);
			printGearStart();
			}
		else
			{
			Log.println("2");
			}

		}

	/**
	 * Paints the sheet delivered by job1 onto a new PDF page.
	 */
	private void printSheets2(TeaboyJob job1)
		{
		Log.println("1");
		Sheet sheet = (Sheet) job1.getResult();
		if (sheet == null)                 //done with sheets
			{
			Log.println("no more sheets");
			printSheets();
			return;
			}


		Dimension pageSize = null;

		newPage(sheet.isLandscape());
		// The page gets a label built from the sheet name.
		_pageLabels.addPageLabel(getPageNumber(), 5, sheet
			.getSheetName());

		pageSize = getPixelPageSize();

		Log.println("pagesize is " + pageSize);			
		
		// Sizing and packing the frame gives the sheet and its children real bounds before
		// painting.
		_layoutFrame.setSize(pageSize);
		sheet.setMinimumSize(pageSize);
		sheet.setPreferredSize(pageSize);
		_layoutFrame.add(sheet);
		_layoutFrame.pack();
		sheet.invalidate();
		sheet.revalidate();

		Graphics2D g2 = getPageGraphics();
		sheet.paint(g2);
		g2.dispose();
		sheet.destroy();

		printSheets();
		}

	/*************************************************************
	 * Cover page
	 ************************************************************/
	private void printCover(TeaboyJob coverJob)
		{
		coverJob.setWindow(0, 5);
		coverJob.setProgress(0);
		if (_doCover)
			{
			newPage(true);
			printCover(_song);
			}
		coverJob.setProgress(100);
		coverJob.finish();
		}

	private void printCoverCoda(TeaboyJob coverJob)
		{
		_progress.setNote("printing Info page");
		}

	/**
	 * Moves the monitor to the 15 to 95 range. With gear printing off the monitor is finished at
	 * once; otherwise the unit names go into a queue that printGear empties, and gearJob's run()
	 * finishes the monitor at the end.
	 */
	private void printGearStart()
		{

		_progress.setWindow(15, 95);	

		_unitCount = 0;
		_unitMax = _song.getUnitCount();

		if (! _pprefs.printGear())
			{
			_progress.finish();
			return;
			}
		
		LinkedList<String> unitNameList = new LinkedList<String>();

		for (UnitDoc ud : _song.getUnits())
			unitNameList.add(ud.getUnitName());

		TeaboyJob gearJob = new TeaboyJob(_progress, null)
			{
			public void run()
				{
				printGearCoda(this);
				}
			};

		printGear(gearJob, unitNameList);
		}
			
	/**
	 * Takes one name per call and recurses through printGear2 and printGear3 until the queue is
	 * empty, then finishes gearJob. Each unit gets an equal slice: with 4 units the segment is 25,
	 * so the second unit (_unitCount 1) gets 25 to 50.
	 */
	private void printGear(final TeaboyJob gearJob, final LinkedList<String> unitNameList)
		{

		if (unitNameList.isEmpty())          //all units done; wrap it up
			{
			gearJob.finish();
			return;
			}

		double segment = 100.0 / _unitMax;
		Log.println("segment=" + segment + "  w=" + ((int) (_unitCount * segment)) + "," + ((_unitCount + 1) * segment));
		gearJob.setWindow((int) (_unitCount * segment), (int) ((_unitCount + 1) * segment));
		
		String unitName = unitNameList.remove();
		_progress.noteSet2("Printing page " + getPageNumber() + " of " + getPageCount() + " (" + unitName + ")");

		UnitDoc unitDoc = _song.getUnit(unitName);

		/*
		 * skip unmounted (disabled) gear (unless overridden in Teaboy Preferences...
		 */

		Log.println("dgp = " + TeaboyPreferences.getDisabledGearPrintingEnabled());
		Log.println("disabled = " + unitDoc.isDisabled());
		
		// Disabled units are skipped unless the preference allows them, yet still counted so later
		// units keep their slices.
		if (! TeaboyPreferences.getDisabledGearPrintingEnabled() && unitDoc.isDisabled())
			{
			_unitCount++;
			printGear(gearJob, unitNameList);
			return;
			}

		Log.println("######## printing0 " + unitDoc.getUnitName());

		//begin async creation of UnitView
		final UnitView uv = new UnitView(unitDoc);
		
		TeaboyJob job2 = new TeaboyJob(gearJob, unitNameList, uv)
			{
			public void run()
				{
				printGear2(this, (LinkedList<String>) getContext(), (UnitView) getContext2());
				}
			
			};

		// The unit's rack style is the default skin, empty when unset; a style in the print
		// preferences overrides it.
		String skin = _song.rackGetUnitAttribute(unitDoc.getUnitName(), "style");
		if (skin == null) skin = "";
		
		String style = _pprefs.getStyle();
		if (style != null)
			skin = style;
		
		job2.setNote("loading " + unitDoc.getUnitName());
		// init receives job2, whose run() continues with printGear2, carrying the remaining queue
		// and this view.
		uv.init(job2, skin);
		}

	/**
	 * Builds a titled RecallSheet for the loaded view, starts a page in the view's orientation,
	 * labels it with the unit name and lays the sheet out in the offscreen frame. Painting is
	 * passed on through printGear2a and printGear3, whose jobs are both parented to gearJob.
	 */
	private void printGear2(final TeaboyJob job2, final LinkedList<String> unitNameList, final UnitView uv)
		{

		UnitDoc unit = uv.getDoc();

		TitleBlock tb = new TitleBlock(_song, false);

		tb.setHeader("   " + unit.getGear().getManufacturer() + " " + unit.getUnitName());

		final RecallSheet sheet = new RecallSheet(uv, tb);

		newPage(uv.isLandscape());
		_pageLabels.addPageLabel(getPageNumber(), 5, unit.getUnitName());

		Dimension pageSize = getPixelPageSize();

		sheet.setPrintable(pageSize);
		Log.println("pagesize is " + pageSize);			
		
		_layoutFrame.setSize(pageSize);
		sheet.setMinimumSize(pageSize);
		sheet.setPreferredSize(pageSize);
		_layoutFrame.add(sheet);
		_layoutFrame.pack();
		_layoutFrame.invalidate();

		TeaboyJob job2a = new TeaboyJob(job2.getParent(), unitNameList, sheet)
			{
			public void run()
				{
				printGear2a(this, (LinkedList<String>) getContext(), (RecallSheet) getContext2());
				}
			
			};

		job2a.finish();
		}

	private void printGear2a(final TeaboyJob job2a, final LinkedList<String> unitNameList, final RecallSheet sheet)
		{
		TeaboyJob job3 = new TeaboyJob(job2a.getParent(), unitNameList, sheet)
			{
			public void run()
				{
				printGear3(this, (LinkedList<String>) getContext(), (RecallSheet) getContext2());
				}
			
			};

		job3.finish();
		}

	/**
	 * Paints the laid-out sheet onto the page template and counts the unit. job3's parent is
	 * gearJob, so its progress is set to 100 and the recursion goes on with the same queue.
	 */
	private void printGear3(final TeaboyJob job3, final LinkedList<String> unitNameList, final RecallSheet sheet)
		{
		Log.println("######## printing1 ");
		Graphics2D g2 = getPageGraphics();
		sheet.printAll(g2);
		Log.println("######## paintPDF done ");

		g2.dispose();
		Log.println("######## dispose done ");

		sheet.destroy();
		_unitCount++;
		
		TeaboyJob job2 = job3.getParent();
		job2.setProgress(100);
		printGear(job2, unitNameList);

		}

	/**
	 * Reached when the queue is empty; the monitor's run() then calls done().
	 */
	private void printGearCoda(TeaboyJob job)
		{
		_progress.finish();
		}

	}
