/*
 * Serves one accepted connection of the share server by reading a single request chunk, choosing a
 * response from the request line and User-Agent, writing it and closing the socket. The error-icon
 * image path returns bytes from ShareResources, and the favicon path returns a 16x16 PNG of the
 * app icon. Android and Windows clients asking for /ixshare/<path>.apk get the file streamed by
 * sendFile, but only when it resolves to the installed package or its copy in the share cache.
 * Other clients get a hint page sent with status 404, and any branch that yields no content falls
 * back to a plain 404 page. File transfers are counted in the shared ServerState under its lock.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;

public final class ShareHttpThread extends Thread {
    /**
     * Closed and set to null in run's finally, so each thread serves exactly one connection.
     */
    private Socket socket = null;
    private Context appContext = null;
    private String pageTitle = "Android Share Server";

    public ShareHttpThread(Context context, Socket socket) {
        this.socket = socket;
        // The application context is kept rather than the caller's context, so the thread holds no
        // Activity.
        appContext = context.getApplicationContext();
    }

    public final void run() {
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(socket.getInputStream());

            // Only this first read is parsed, up to 20480 bytes; headers must already be in it.
            byte[] buffer = new byte[20480];
            int iread = dis.read(buffer, 0, buffer.length);
            if (iread > 0) {
                // Decoded over the whole buffer, then cut to iread characters so the unused zero
                // bytes at the end are dropped.
                String msg = new String(buffer);
                msg = msg.substring(0, iread);
                Logger.log("TProcess", "msg: " + msg);
                String getHeader = "";
                String userAgent = "";

                // getHeader becomes the request line, for example "GET /ixshare/base.apk HTTP/1.1"
                // plus its trailing carriage return; it stays empty when no newline follows it.
                int idxLineEnd = msg.indexOf('\n');
                if (idxLineEnd > 0) {
                    getHeader = msg.substring(0, idxLineEnd);
                }

                // If no newline follows the header, indexOf returns -1 and substring throws; the
                // catch logs it and userAgent stays empty.
                int idxUaStart = msg.indexOf("User-Agent");
                if (idxUaStart > 0) {
                    try {
                        int idxUaEnd = msg.indexOf('\n', idxUaStart);
                        userAgent = msg.substring(idxUaStart, idxUaEnd);
                    } catch (Exception ex) {
                        Logger.log("TProcess", ex);
                    }
                }

                Logger.log("TProcess", "getHeader: " + getHeader);
                Logger.log("TProcess", "userAgent: " + userAgent);
                // The device string decides between the APK branch and the hint page.
                String deviceOfUa = AppInfo.getDeviceOfUserAgent(userAgent);
                boolean sendOk = false;
                byte[] content = null;
                String contentType = "";
                // errCode holds the HTTP status; it stays 0 only while content is null, and the
                // null check below then sets 404.
                int errCode = 0;

                // Only the error-icon name under this path is served; any other image name leaves
                // content null and ends in the 404 page.
                if (getHeader.contains("/ixshare/res-images/")) {
                    Logger.log("TProcess", "fetchImageRes for: " + getHeader);

                    if (getHeader.contains("/ixshare/res-images/ixshare-error-icon")) {
                        // The instance call precedes the static load, and its return value is not
                        // used.
                        ShareResources.getInstance(appContext);
                        content = ShareResources.loadResourceBytes();
                    }

                    Logger.log("TProcess", "img content: " + ((content == null) ? "null" : (content.length)));

                    if ((content != null) && (content.length > 0)) {
                        errCode = HttpURLConnection.HTTP_OK;
                        contentType = "image/*";
                    }
                } else if (getHeader.contains("/ixshare-web-faviconico")) {
                    content = fetchAppIcon();
                    Logger.log("TProcess", "web icon content: " + ((content == null) ? "null" : (content.length)));

                    if ((content != null) && (content.length > 0)) {
                        errCode = HttpURLConnection.HTTP_OK;
                        contentType = "image/x-icon";
                    }
                } else if (("android".equals(deviceOfUa)) || ("windows".equals(deviceOfUa))) {
                    // Example: for "GET /ixshare/data/app/x/base.apk HTTP/1.1", apkid is
                    // "data/app/x/base" and fname is "/data/app/x/base.apk", an absolute path.
                    int idx = getHeader.indexOf("/ixshare/");
                    if (idx >= 0) {
                        int idxAppId = idx + "/ixshare/".length();
                        int idxApkExt = getHeader.indexOf(".apk", idxAppId);
                        if (idxApkExt > 0) {
                            String apkid = getHeader.substring(idxAppId, idxApkExt);
                            String fname = "/" + apkid + ".apk";
                            // Canonical form resolves ".." segments and symlinks, so the
                            // comparison below matches the real file rather than how the path was
                            // spelled.
                            File fApk = new File(fname).getCanonicalFile();

                            Logger.log("TProcess", "packPath: " + fname);
                            // only the shared package: the app's own file or its copy in the share cache
                            if (fApk.isFile() && (fApk.equals(new File(appContext.getApplicationInfo().sourceDir).getCanonicalFile())
                                    || fApk.equals(new File(AppInfo.cacheDir(appContext), appContext.getPackageName() + ".apk").getCanonicalFile()))) {
                                // sendFile writes the header and body and closes the socket
                                // itself; sendOk keeps the HTML fallback from running afterwards.
                                sendFile(socket, fApk, "application/vnd.android.package-archive");
                                sendOk = true;
                            }
                        }
                    }
                } else {
                    // other clients get the hint page
                    content = buildErrorPage();
                    // The hint page is sent with status 404; its favicon and image links are
                    // served by the first two branches above.
                    contentType = "text/html;charset=utf-8";
                    errCode = HttpURLConnection.HTTP_NOT_FOUND;
                }

                // Reached by every branch that produced nothing, including a rejected APK path or
                // a non-matching image name.
                if (content == null) {
                    content = buildNotFoundPage();
                    contentType = "text/html;charset=utf-8";
                    errCode = HttpURLConnection.HTTP_NOT_FOUND;
                }

                // After a file was sent the socket is already closed, so no second response is
                // attempted.
                if (!(sendOk)) {
                    sendHtmlContent(socket, content, contentType, errCode);
                }
            }
        } catch (Exception ex) {
            Logger.log("TProcess", ex);
        } catch (Error ex) {
            // Errors such as OutOfMemoryError are logged rather than propagated, and the finally
            // block still closes the stream and socket.
            Logger.log("TProcess", ex);
        } finally {
            // Responders may already have closed these; a second close on a closed socket has no
            // effect.
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ex) {
                    Logger.log("TProcess", ex);
                }
            }

            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (Exception ex) {
                    Logger.log("TProcess", ex);
                }
            }
        }
    }

    /**
     * Draws the app icon at its intrinsic size, scales it to 16x16 and returns PNG bytes, or null
     * when there is no icon or any step throws. Both bitmaps are recycled in finally, which runs
     * after toByteArray has copied the bytes out.
     */
    private byte[] fetchAppIcon() {
        Logger.log("TProcess", "fetchWebIcon entry!");
        Bitmap bmpIcon = null;
        Bitmap bmpOut = null;

        try {
            PackageManager pmgr = appContext.getPackageManager();
            Drawable drawIcon = appContext.getApplicationInfo().loadIcon(pmgr);

            if (drawIcon != null) {
                int w = drawIcon.getIntrinsicWidth();
                int h = drawIcon.getIntrinsicHeight();
                int scaleWidth = 16;
                int scaleHeight = 16;
                // The bitmap config depends on the drawable's opacity value: ARGB_8888 unless
                // getOpacity returns -1, else RGB_565.
                Bitmap.Config config = drawIcon.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                bmpIcon = Bitmap.createBitmap(w, h, config);

                Canvas canvas = new Canvas(bmpIcon);
                drawIcon.setBounds(0, 0, w, h);
                drawIcon.draw(canvas);
                // Example: a 192x192 icon gives a scale of 16/192, about 0.083, on each axis,
                // which yields a 16x16 bitmap. A drawable without an intrinsic size reports -1,
                // createBitmap throws, and null is returned.
                float scaleW = (float) scaleWidth / bmpIcon.getWidth();
                float scaleH = (float) scaleHeight / bmpIcon.getHeight();
                Logger.log("TProcess", "" + scaleW + "" + scaleH);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleW, scaleH);
                bmpOut = Bitmap.createBitmap(bmpIcon, 0, 0, bmpIcon.getWidth(), bmpIcon.getHeight(), matrix, true);

                // The initial capacity is 4 bytes per pixel, 16*16*4 = 1024; the stream grows if
                // the PNG needs more.
                int buffsize = bmpOut.getWidth() * bmpOut.getHeight() * 4;
                ByteArrayOutputStream ostream;
                ostream = new ByteArrayOutputStream(buffsize);
                bmpOut.compress(Bitmap.CompressFormat.PNG, 100, ostream);

                return ostream.toByteArray();
            }
        } catch (Throwable e) {
            Logger.log("TProcess", e);
        } finally {
            if ((bmpIcon != null) && (!bmpIcon.isRecycled())) {
                bmpIcon.recycle();
            }

            if ((bmpOut != null) && (!bmpOut.isRecycled())) {
                bmpOut.recycle();
            }
        }

        return null;
    }

    /**
     * The status line carries only the numeric code, for example "HTTP/1.1 200"; every header ends
     * in CRLF. Returns null if encoding fails.
     */
    private static byte[] buildHeader(int errCode, long contentLength, String contentType) {
        byte[] hdata = null;

        try {
            StringBuilder hdrs = new StringBuilder("HTTP/1.1 ");
            hdrs.append(errCode).append("\r\n");
            hdrs.append("Server: zero share server").append("\r\n");
            hdrs.append("Content-Length: ").append(contentLength).append("\r\n");
            hdrs.append("Connection: close").append("\r\n");
            hdrs.append("Content-Type: ").append(contentType).append("\r\n");
            // The empty line ends the header block, and body bytes follow directly.
            hdrs.append("\r\n");
            hdata = hdrs.toString().getBytes("utf-8");
        } catch (Exception ex) {
            Logger.log("TProcess", ex);
        } catch (Error ex) {
            Logger.log("TProcess", ex);
        }

        return hdata;
    }

    /**
     * A minimal 404 body showing pageTitle; encoded as UTF-8 to match the charset named in its
     * content type and meta tag.
     */
    private byte[] buildNotFoundPage() {
        byte[] rlt = null;
        StringBuilder sb = new StringBuilder();

        sb.append("<html>");
        sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head>");
        sb.append("<body><h2>").append(pageTitle).append("</h2><div>404 - Not Found</div>");
        sb.append("</body></html>");

        try {
            rlt = sb.toString().getBytes("utf-8");
        } catch (Exception ex) {
            Logger.log("TProcess", ex);
        } catch (Error ex) {
            Logger.log("TProcess", ex);
        }

        return rlt;
    }

    /**
     * The hint page for clients whose User-Agent maps to neither Android nor Windows; its favicon
     * and image URLs point at the paths run serves itself.
     */
    private static byte[] buildErrorPage() {
        byte[] rlt = null;
        StringBuilder sb = new StringBuilder();

        sb.append("<!DOCTYPE html>");
        sb.append("<html lang=\"en\">");
        sb.append("<head> <meta charset=\"UTF-8\">");
        sb.append("    <meta name=\"viewport\" content=\"width=device-width,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">");
        sb.append("    <link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"/ixshare-web-faviconico\" /><title>提示</title>");
        sb.append("   <style type=\"text/css\">");
        sb.append("       body {");
        sb.append("          background-color: white;");
        sb.append("        }");
        sb.append("       p {");
        sb.append("         font-size: 14px;");
        sb.append("            text-align: center;");
        sb.append("         color: #cc5b00;");
        sb.append("     }");
        sb.append("       div {");
        sb.append("             margin-top: 20%;");
        sb.append("              text-align: center;");
        sb.append("            }");
        sb.append("        img {");
        sb.append("           margin-top: 30px;");
        sb.append("           width: 200px;");
        sb.append("        }");
        sb.append("  </style></head>");
        sb.append("<body>");
        sb.append("   <div>");
        sb.append("       <p>");
        sb.append("         不能正常分享<br/>");
        sb.append("         请使用Android手机的浏览器扫码");
        sb.append("      </p>");
        sb.append("        <P>");
        sb.append("         <img src=\"/ixshare/res-images/ixshare-error-icon\">");
        sb.append("        </P>");
        sb.append("    </div>");
        sb.append("</body>");
        sb.append("</html>");

        try {
            rlt = sb.toString().getBytes("utf-8");
        } catch (Exception ex) {
            Logger.log("TProcess", ex);
        } catch (Error ex) {
            Logger.log("TProcess", ex);
        }

        return rlt;
    }

    /**
     * Content-Length is taken from content.length, so it matches the bytes written. A null content
     * or header throws, and the throw is caught and logged.
     */
    private static void sendHtmlContent(Socket sc, byte[] content, String mimeType, int errCode) {
        try {
            OutputStream os = sc.getOutputStream();
            os.write(buildHeader(errCode, content.length, mimeType));
            os.write(content);
            // Closes the stream and socket here; run's finally closes them again without effect.
            os.close();
            sc.close();
        } catch (Exception ex) {
            Logger.log("TProcess", ex);
        } catch (Error ex) {
            Logger.log("TProcess", ex);
        }
    }

    /**
     * Sends a 200 header whose Content-Length is the file size, then streams the file in 400 KB
     * chunks.
     */
    private static void sendFile(Socket sc, File fPackage, String type) {
        FileInputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // The increment below and endTransaction in finally bracket the transfer, so the count
            // covers sends in progress even when one fails.
            ServerState stat = ServerState.getInstance();
            // count the running transfer
            synchronized (ServerState.lock) {
                Logger.log("IXServerState", "new trans");
                // A negative count is reset to 0 before incrementing, so a single running transfer
                // reads 1.
                if (stat.transCount < 0) {
                    stat.transCount = 0;
                }
                stat.transCount++;
            }
            // The length is read before the header is written, so Content-Length reflects the file
            // at that moment.
            long fileSize = fPackage.length();
            outputStream = sc.getOutputStream();
            outputStream.write(buildHeader(HttpURLConnection.HTTP_OK, fileSize, type));
            // Buffer size is 1024*400 = 409600 bytes per read.
            byte[] buffer = new byte[1024 * 400];
            int iread = 0;
            inputStream = new FileInputStream(fPackage);

            // read returns -1 at end of file; the > 0 test ends the loop there.
            while ((iread = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, iread);
                Logger.log("TProcess", "send " + iread + " bytes");
            }

        } catch (Throwable e) {
            Logger.log("TProcess", e);
        } finally {
            (ServerState.getInstance()).endTransaction();

            // The streams and socket are closed only after the transaction has ended, even when
            // the copy failed; errors from closing are ignored.
            if (outputStream != null) {
                closeQuietly(outputStream);
            }

            try {
                sc.close();
            } catch (Throwable e) {
            }

            if (inputStream != null) {
                closeQuietly(inputStream);
            }
        }
    }

    /**
     * Swallows any Throwable from close, so cleanup never interrupts the caller.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }

}
