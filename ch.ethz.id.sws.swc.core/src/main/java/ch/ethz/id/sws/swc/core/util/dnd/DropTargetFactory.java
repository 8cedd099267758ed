/*
 * Builds a RAP drop zone that uploads a single client file into an IEntityWrapper and shows which
 * file is held. Chained setters collect the caption, file type and width hint. create() then
 * builds a DropTarget and draw() lays out three columns: a painted canvas that accepts client file
 * drops, a read-only text with the current file name that opens the file when clicked, and a
 * delete button. On a drop, FileDropListener checks the file count, the type and whether to
 * replace the current file. It then submits the file to a FileUploadHandler, whose
 * EntityFileUploadReceiver writes the name and bytes into the entity. Meanwhile FileUploadJob
 * shows a modal progress shell and finally refreshes the DropTarget on the UI thread.
 */
package ch.ethz.id.sws.swc.core.util.dnd;

import ch.ethz.id.sws.swc.core.internal.msg.MessageRegistry;
import ch.ethz.id.sws.swc.core.internal.msg.Messages;
import ch.ethz.id.sws.swc.core.util.ImageHelper;
import ch.ethz.id.sws.swc.core.util.ResourceViewer;

import java.io.Serializable;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.fileupload.FileUploadEvent;
import org.eclipse.rap.fileupload.FileUploadHandler;
import org.eclipse.rap.fileupload.FileUploadListener;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.ClientFile;
import org.eclipse.rap.rwt.client.service.ClientFileUploader;
import org.eclipse.rap.rwt.dnd.ClientFileTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DropTargetFactory {
	
	/**
	 * label and delete are assigned only in draw(), so refresh and the delete handler rely on
	 * draw() having run; create() always calls it.
	 */
	public static class DropTarget extends Composite {
		/** serialVersionUID - avoid unserialize compatible issues */
	    private static final long serialVersionUID = 1L;
	    
	    private final IEntityWrapper entity ;
	    
	    private final String text ;
	    private final FileType type ;
	    
	    private final Composite composite ;
	    
	    private Text label ;
	    private Button delete ;
	    
	    /**
	     * Cursor, colours and font are created per instance in the constructor and released in
	     * dispose; the shared images are not.
	     */
	    private final Cursor handCursor ;
	    private final Color colorLine ;
	    private final Color colorBG ;
	    private final Font font ;
	    
	    /**
	     * -1 is SWT.DEFAULT, meaning no width hint is applied to this composite.
	     */
	    private final int widthHint ;
        private final int width ;
        /**
         * Both come from the class constants, so every canvas is hinted to 170 by 60 pixels.
         */
        private final int height ;
	    
	    private final Messages messages ;
	    
		/**
		 * Creates resources and the inner three-column composite but sets no layouts; draw()
		 * finishes the widget tree.
		 */
		private DropTarget(Composite parent, IEntityWrapper entity, String text, FileType type, int widthHint, Messages messages) {
	    	super(parent, SWT.NONE);
	    	
	    	this.entity = entity ;
	    	
		    this.text = text ;
		    this.type = type ;
		    this.widthHint = widthHint ;
		    this.messages = messages ;
		    
		    this.colorLine = new Color(getDisplay(), DROP_LINE);
			this.colorBG = new Color(getDisplay(), DROP_BACKGROUND);
			this.font = new Font(getDisplay(), "Arial", FONT_SIZE, SWT.BOLD);
		    
		    this.width = DFT_WIDTH ;
	        this.height = DFT_HEIGHT ;
			
			this.composite = new Composite(this, SWT.NONE);
			this.handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		}
		
		/**
		 * The target area is drawn first so the canvas takes the first column, then the name text,
		 * then the button. The entity name is read once here to set their initial state.
		 */
		private DropTarget draw() {
			setLayoutDataChecked();
			setLayout(GridLayoutFactory.fillDefaults().create());
			
			composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
			composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());
		    
		    drawTargetArea(text, composite);
		    
		    // file name
		    Optional<String> uploadName = entity.getName();
		    label = drawFileName(composite, uploadName, handCursor);
		    
		    // delete button
		    delete = drawDeleteButton(composite, uploadName) ;
		    
		    return this ;
		}

        /**
         * GridData is set only when the parent uses a GridLayout, since that is the only layout
         * that reads it.
         */
        private void setLayoutDataChecked() {
	        // set the width
            if (getParent().getLayout() instanceof GridLayout)
            	setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(widthHint, SWT.DEFAULT).create());
        }

        private void drawTargetArea(String text, Composite parent) {
	        //drop target composite
	        Composite cell = new Composite(parent, SWT.NONE);
	        cell.setLayout(GridLayoutFactory.fillDefaults().create());
	        cell.setLayoutData(GridDataFactory
	                .fillDefaults()
	                .grab(true, false)
	                .align(SWT.FILL, SWT.FILL)
	                .create());
	        
	        // The canvas is hinted to width by height and aligned top-left, so it keeps its fixed
	        // size while the cell grabs the extra width.
	        final Canvas canvas = new Canvas(cell, SWT.NONE);
	        canvas.setLayoutData(GridDataFactory
	        		.fillDefaults()
	        		.align(SWT.BEGINNING, SWT.TOP)
	        		.hint(width, height)
	        		.create());
	        
	        // Paint listener to draw the frame on canvas
	        canvas.addPaintListener(new DropPaintListener(text, colorLine, colorBG, font));
	        
	        // Add DND support to the canvas
	        final org.eclipse.swt.dnd.DropTarget target = new org.eclipse.swt.dnd.DropTarget(canvas, DND.DROP_COPY);
	        // Only ClientFileTransfer is registered, so only files dragged from the user's desktop
	        // are accepted.
	        target.setTransfer(new Transfer[] { ClientFileTransfer.getInstance() });
	        // The listener gets this DropTarget so it can check the file type and, through the
	        // upload job, call refresh.
	        target.addDropListener(new FileDropListener(canvas, entity, messages, this));
        }
        
        /**
         * Packing the outer parent first gives the composite real bounds. The text is then hinted
         * to the remaining width: a composite 500 wide leaves 500 − 60 − 170 = 270 pixels.
         */
        private Text drawFileName(Composite parent, Optional<String> uploadName, Cursor cursor) {
        	// Set the parent width
	        getParent().pack();
            
            Text lbl = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
            lbl.setLayoutData(GridDataFactory
            		.swtDefaults()
            		.grab(true, false)
            		.align(SWT.FILL, SWT.CENTER)
            		.hint(parent.getBounds().width-DFT_HEIGHT-width, SWT.DEFAULT)
            		.create());
            // When no name is present, the text stays empty but visible.
            uploadName.ifPresent(txt -> {
                lbl.setText(txt);
                lbl.setVisible(!txt.isEmpty());
            });
            // The intersection cast makes the lambda serializable as well as a Listener.
            lbl.addListener(SWT.MouseDown, (Listener & Serializable) e -> {
                parent.setFocus();
                // The file name is read from the widget at click time, so a name set later by
                // refresh is the one opened.
                ResourceViewer.launch(((Text)e.widget).getText(), entity, type);
            });
            lbl.setCursor(cursor);
            return lbl ;
        }
        
        /**
         * The button starts hidden and becomes visible only for a present, non-empty name.
         */
        private Button drawDeleteButton(Composite parent, Optional<String> uploadName) {
	    	Button button = new Button(parent, SWT.PUSH);
	        button.setImage(DELETE);
	        // Reuses the "swc_logout" custom theme variant for the button's look.
	        button.setData("org.eclipse.rap.rwt.customVariant", "swc_logout");
	        button.setLayoutData(GridDataFactory
	                .swtDefaults()
	                // a fixed layout
	                .hint(20, 25)
	                .create());
	        // Clears the entity and redraws. refresh changes the text and button only if getName
	        // still returns a value afterwards; an empty Optional leaves them as they were.
	        button.addListener(SWT.Selection, (Listener & Serializable) event -> {
	        	entity.setEmpty();
	        	refresh();
	        });
	        button.setVisible(false);
	        uploadName.ifPresent(txt -> button.setVisible(!txt.isEmpty()));
	        return button ;
	    }
        
        /**
         * Runs on the UI thread, from the delete button or from the upload job's syncExec. pack()
         * resizes the widget to the new text.
         */
        private void refresh() {
			entity.getName().ifPresent(txt -> {
				label.setText(txt);
				label.setVisible(!txt.isEmpty());
				delete.setVisible(!txt.isEmpty());
			});
			pack();
        }
        
        private boolean checkType(String mimeType) {
        	return type.checkType(mimeType);
        }
        
        /**
         * super.dispose() removes the child widgets first; the colours, font and cursor are freed
         * only after the controls that use them are gone.
         */
        @Override
        public void dispose() {
        	super.dispose();
        	
        	colorBG.dispose();
        	colorLine.dispose();
        	font.dispose();
        	handCursor.dispose();
        	composite.dispose();
        }
	}
	
	/**
	 * Images are loaded once per class and shared by all drop targets; dispose never releases
	 * them.
	 */
	private static final Image DELETE = ImageHelper.registerImage("delete-bin.png", "icons/", DropTarget.class);
	private static final Image DROP = ImageHelper.registerImage("drag-drop.png", "icons/", DropTarget.class);
	
	private static final RGB DROP_LINE = new RGB(132, 156, 117);
	private static final RGB DROP_BACKGROUND = new RGB(218, 230, 216);

    private static final int FONT_SIZE = 14;
    
    private static final int DFT_WIDTH = 170 ;
    private static final int DFT_HEIGHT = 60;
    
    /**
     * Corner arc sizes used for both the fill and the frame of the drop area.
     */
    private static final int ARC_X = 25;
    private static final int ARC_Y = 20;
    
    /**
     * The frame is inset by half the line width so the stroke stays inside the canvas. With 4
     * pixels, a 170×60 canvas gets a rectangle at (2,2) sized 166×56.
     */
    private static final int LINE_WIDTH = 4;
	
	private final Composite parent ;
	
	private final IEntityWrapper entity ;
	
	/**
	 * The defaults are an empty caption, a type that accepts any MIME, and no width hint.
	 */
	private String text = "";
	private FileType type = FileType.UNDEFINED ;
	
	private int widthHint = SWT.DEFAULT ;
	
	private final Messages messages ;
	
	public DropTargetFactory(Composite parent, IEntityWrapper entity, IEclipseContext context) {
		this.parent = parent ;
		this.entity = entity ;
		
		// The message bundle is fetched once from the MessageRegistry in the Eclipse context;
		// construction fails if the context holds none.
		this.messages = context.get(MessageRegistry.class).getMessages();
	}
	
	public DropTargetFactory setText(String text) {
		this.text = text ;
		return this ;
	}
	
	public DropTargetFactory setType(FileType type) {
		this.type = type ;
		return this ;
	}

	public DropTargetFactory setWidthHint(int widthHint) {
	    this.widthHint = widthHint ;
	    return this ;
	}
	
	/**
	 * Each call builds and draws a new DropTarget from the current settings, so one factory can
	 * produce several targets.
	 */
	public DropTarget create() {
		DropTarget drop = new DropTarget(parent, entity, text, type, widthHint, messages) ;
		return drop.draw() ;
	}
	
	private static class DropPaintListener implements PaintListener {
        /** serialVersionUID - avoid unserialize compatible issues */
        private static final long serialVersionUID = 1L;
        
        private final Color colorLine ;
        private final Color colorBG ;
        private final Font font ;
        
        private final String text ;
        
        protected DropPaintListener(String text, Color colorLine, Color colorBG, Font font) {
            this.text = text;
            this.colorLine = colorLine ;
            this.colorBG = colorBG ;
            this.font = font ;
        }

        @Override
        public void paintControl(PaintEvent e) {
            // Only width and height of the bounds are used; drawing is relative to the canvas
            // origin.
            Rectangle rect = ((Canvas)e.widget).getBounds();
            
            e.gc.setBackground(colorBG);
            e.gc.fillRoundRectangle(LINE_WIDTH / 2, LINE_WIDTH / 2,
                    rect.width - LINE_WIDTH, rect.height - LINE_WIDTH, ARC_X, ARC_Y);
            
            e.gc.setForeground(colorLine);
            e.gc.setLineWidth(LINE_WIDTH);
            e.gc.drawRoundRectangle(LINE_WIDTH / 2, LINE_WIDTH / 2,
                    rect.width - LINE_WIDTH, rect.height - LINE_WIDTH, ARC_X, ARC_Y);
            
            e.gc.setFont(font);
            Point textSize = e.gc.textExtent(text);
            // The text is centred horizontally and pushed down by half an arc. For height 60 and
            // text height 17: 10 + (60 − 17 + 7) / 2 = 35.
            e.gc.drawString(text, (rect.width - textSize.x) / 2,
                    ARC_Y / 2 + (rect.height - textSize.y + FONT_SIZE / 2) / 2);
            
            // The icon sits at the top centre, shifted left by LINE_WIDTH×5/2 = 10 and down by 10.
            // On a canvas 170 wide it lands at x = 75.
            e.gc.drawImage(DROP, rect.width/2-LINE_WIDTH*5/2, 0+ARC_Y/2);
        }
    }
	
	private static class FileDropListener extends DropTargetAdapter {
		    /** serialVersionUID - avoid unserialize compatible issues */
           private static final long serialVersionUID = 1L;
           
           /**
            * The supported transfer types are computed once for all listeners.
            */
           private static final TransferData[] SUPPORTED = 
            		ClientFileTransfer.getInstance().getSupportedTypes();
           
           private final Canvas canvas ;
           private final IEntityWrapper entity ;
           private final DropTarget dropTarget ;
           
           private final Messages messages ;
           
           protected FileDropListener(Canvas canvas, IEntityWrapper entity, Messages messages, DropTarget dropTarget) {
              this.canvas = canvas;
              this.entity = entity ;
              
              this.messages = messages ;
              this.dropTarget = dropTarget ;
           }
           
           @Override
           public void dropAccept(DropTargetEvent event) {
              for (TransferData transferData : SUPPORTED) {
                 if (TransferData.sameType(transferData, event.currentDataType)) {
                    event.detail = DND.DROP_COPY;
                    return;
                 }
              }
           }
           
           /**
            * Necessary drop overwrite
            */
           @Override
           public void drop(DropTargetEvent event) {
              // Data of any type other than a ClientFile array is ignored.
              if (event.data instanceof ClientFile[]) {
                 ClientFile[] files = (ClientFile[]) event.data;
                 
                 // only one file at a time in the drop target
                 if(files.length > 1) {
                     MessageDialog.openError(canvas.getShell(), messages.DropTargetFactory_titDDError, 
                             messages.DropTargetFactory_errDDError);
                     return ;
                 }
                 
                 // Uses the DropTarget's FileType predicate; with UNDEFINED every MIME type
                 // passes.
                 if(!dropTarget.checkType(files[0].getType())) {
                     MessageDialog.openError(canvas.getShell(), 
                             messages.DropTargetFactory_titFileUpload, 
                             messages.DropTargetFactory_errFileType);
                     return ;
                 }
                 
                 // check if you want to replace the current one
                 Optional<String> uploadName = entity.getName();
                 // The user is asked only when a non-empty name is already held; cancelling keeps
                 // the current file and skips the upload.
                 if(uploadName.isPresent() && !uploadName.get().isEmpty() && !MessageDialog.openConfirm(canvas.getShell(),
                         messages.DropTargetFactory_titFileUpload,
                         messages.DropTargetFactory_askReplace)) {
                     return ;
                 }
                 
                 // launch upload
                 handleFileDrop(files, canvas.getDisplay());
              }
           }
           
           /**
            * The progress maximum is the size of the single file. Upload events arrive off the UI
            * thread, which is why FileUploadJob posts its widget work through the Display.
            */
           private void handleFileDrop(ClientFile[] files, Display display) {
               // receiver
               EntityFileUploadReceiver receiver = new EntityFileUploadReceiver(entity);
               // upload handler
               FileUploadHandler uploadHandler = new FileUploadHandler(receiver);
               // linked with job / progress bar
               uploadHandler.addUploadListener(new FileUploadJob(display, dropTarget, messages, files[0].getSize()));
               // start upload
               RWT.getClient().getService(ClientFileUploader.class)
                    .submit(uploadHandler.getUploadUrl(), files);
		   }
	}
	
	/**
	 * The modal progress shell opens in the constructor, so it appears as soon as the drop is
	 * handled, before any bytes arrive.
	 */
	private static class FileUploadJob implements FileUploadListener {
	    
         /** Maximum progress bar width */
         private static final int MAX_WIDTH = 640;
         
         private final ProgressBar progress ;
         
         private final Display display ;
         private final Shell shell ;
         
         private final DropTarget dropTarget ;
         private final Messages messages ;
         
         protected FileUploadJob(Display display, DropTarget dropTarget, Messages messages, long max) {
             this.display = display ;
             
             // GUI
             this.dropTarget = dropTarget ;
             
             this.messages = messages ;
             
             // APPLICATION_MODAL blocks input to the rest of the application until the shell is
             // disposed.
             shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
             shell.setText(messages.DropTargetFactory_titFileUpload);
             FillLayout layout = new FillLayout(SWT.VERTICAL);
             layout.marginHeight = 20;
             layout.marginWidth = 20;
             layout.spacing = 7;
             shell.setLayout(layout);
             
             progress = new ProgressBar(shell, SWT.SMOOTH);
             progress.setMinimum(0);
             progress.setMaximum((int)max);
             
             shell.setBounds(computeShellBounds(display, shell));
             shell.setMinimumSize(400, 100);
             shell.pack();
             shell.open();
         }
         
         /**
          * Centres the preferred size on the display and caps the width at 640. A 1920×1080
          * display with a preferred size of 300×100 gives x = 810, y = 490.
          */
         private Rectangle computeShellBounds(Display display, Shell shell) {
             Rectangle result = new Rectangle( 0, 0, 0, 0 );
             Point preferredSize = shell.computeSize( SWT.DEFAULT, SWT.DEFAULT );
             Rectangle displaySize = display.getBounds();
             result.x = (displaySize.width - preferredSize.x) / 2 + displaySize.x;
             result.y = (displaySize.height - preferredSize.y) / 2 + displaySize.y;
             result.width = Math.min(preferredSize.x, MAX_WIDTH);
             result.height = preferredSize.y;
             return result;
          }
         
         @Override
         public void uploadProgress(final FileUploadEvent event) {
             // asyncExec posts the update without blocking the upload thread; the selection is the
             // bytes read so far.
             display.asyncExec(() -> {
                 progress.setSelection((int)event.getBytesRead());
             });
         }
         
         @Override
         public void uploadFinished(final FileUploadEvent event) {
             // syncExec makes sure the success label and refresh are done before the calling
             // thread starts its three-second wait.
             display.syncExec(() -> {
                 replaceWidget(progress, messages.DropTargetFactory_uploadSuccess);
                 dropTarget.refresh();
             });
             // wait three second
             shellDispose(3);
         }
         
         @Override
         public void uploadFailed(final FileUploadEvent event) {
            display.syncExec(() -> replaceWidget(progress, messages.DropTargetFactory_uploadError));
            // wait 5 seconds
            shellDispose(5);
         }
         
         /**
          * The sleep runs on the upload-event thread, not the UI thread. An interrupt only
          * shortens the wait, and the shell is still disposed on the UI thread.
          */
         private void shellDispose(int wait) {
            try {
                TimeUnit.SECONDS.sleep(wait);
            } catch (InterruptedException e) {
                // nothing to do
            }
            display.syncExec(() -> shell.dispose());
         }
         
         private void replaceWidget(Control widget, String feedback) {
              // The bounds are read before disposal so the feedback label can take the progress
              // bar's place.
              Rectangle bounds = widget.getBounds();
              Composite parent = widget.getParent();
              widget.dispose();
              Label lbl = new Label(parent, SWT.NONE);
              lbl.setText(feedback);
              lbl.setBounds(bounds);
              parent.layout();
         }
	}
	
}
