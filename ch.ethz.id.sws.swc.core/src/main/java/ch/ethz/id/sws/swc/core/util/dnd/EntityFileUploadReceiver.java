/*
 * Receives an uploaded stream for a FileUploadHandler and stores the file in an IEntityWrapper.
 * The file name is set first, then the whole content as a byte array.
 */
package ch.ethz.id.sws.swc.core.util.dnd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.rap.fileupload.FileDetails;
import org.eclipse.rap.fileupload.FileUploadReceiver;

public class EntityFileUploadReceiver extends FileUploadReceiver {
   
   private final IEntityWrapper entity ;
   
   public EntityFileUploadReceiver(IEntityWrapper entity) {
        this.entity = entity ;
   }

   @Override
   public void receive(InputStream data, FileDetails details) throws IOException {
       // The name is set before reading, so it stays updated even if reading the stream then
       // fails.
       entity.setName(details.getFileName());
       // update data
       entity.setInput(toByteArray(data));
   }
   
   private byte[] toByteArray(InputStream data) throws IOException {
       // Reads 1024-byte chunks until read returns -1. The whole file is held in memory, and the
       // input stream is not closed here.
       byte[] buffer = new byte[1024];
       
       int len ;
       try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
          while ((len = data.read(buffer)) != -1)
             out.write(buffer, 0, len);
          
          return out.toByteArray();
       }
   }
   
}
