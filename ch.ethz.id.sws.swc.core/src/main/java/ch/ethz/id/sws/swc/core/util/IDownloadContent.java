/*
 * Supplies the bytes of a download, produced on demand by process.
 */
package ch.ethz.id.sws.swc.core.util;

import java.io.UnsupportedEncodingException;

public interface IDownloadContent {

    public byte[] process() throws UnsupportedEncodingException;
}
