/*
 * Read-only access to files through connections opened by FakeConnector. Each instance owns one
 * connection, reads its size and a data stream from it, and closes it with close. The static
 * openStream and closeStream share one connection field, so a second openStream replaces the
 * connection that closeStream will close. Open failures come back unchecked through rethrow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import multime.MultiME;
import multime.io.FakeConnector;

public final class FileHandle {
   private FileConnection connection;
   /**
    * Set by openStream, closed by closeStream and set to null by staticSuperCleaningRoutine.
    */
   private static FileConnection sharedConnection;

   public FileHandle(String url) {
      try {
         this.connection = (FileConnection)FakeConnector.open(url, Connector.READ);
      } catch (Throwable thrown) {
         // rethrow always throws the original exception, so this throw statement exists only to
         // satisfy the compiler.
         throw rethrow(thrown);
      }
   }

   public final long getSize() throws IOException {
      return this.connection.fileSize();
   }

   public final DataInputStream openInput() throws IOException {
      return this.connection.openDataInputStream();
   }

   public final void close() throws Exception {
      this.connection.close();
   }

   public static InputStream openStream(String url) {
      try {
         sharedConnection = (FileConnection)FakeConnector.open(url, Connector.READ);
         return sharedConnection.openInputStream();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Requires an earlier openStream call, because that call sets the field this method closes.
    */
   public static void closeStream() throws Exception {
      sharedConnection.close();
   }

   static {
      MultiME.classLoaded("cg");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("cg");
   }

   public static void staticSuperCleaningRoutine() {
      sharedConnection = null;
   }

   // throws any exception unchecked, without wrapping it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
