/*
 * Exposes a window of another stream: the constructor skips offset bytes of the wrapped stream,
 * then reads hand out at most length bytes before reporting end of stream. The consumed counter is
 * shared by read, skip and available, and it is what enforces the limit.
 */
package jp.co.sellenix.androidlib.c;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * 元ストリームのoffsetからlengthバイトだけを読み出すストリーム
 */
public final class ArchiveStream extends FilterInputStream
{
    private int offset = 0;

    private int limit = 0;

    private int consumed = 0;

    public ArchiveStream( InputStream stream, int offset, int length )
    {
        super( stream );
        this.offset = offset;
        this.limit = length;
        this.consumed = 0;

        try
        {
            // An IOException here is only printed, and construction continues.
            stream.skip( this.offset );
        }
        catch ( IOException x )
        {
            x.printStackTrace();
        }
    }

    /**
     * Mark and reset are refused because consumed would not move back along with the wrapped
     * stream.
     */
    @Override public final boolean markSupported()
    {
        return false;
    }

    @Override public final int available() throws IOException
    {
        if ( in == null )
        {
            throw new IOException( "InputStream is null" );
        }
        return Math.max( 0, limit - consumed );
    }

    @Override public final int read() throws IOException
    {
        int result = -1;

        if ( consumed < limit )
        {
            consumed++;
            result = super.read();
        }

        return result;
    }

    @Override public final int read( byte[] b, int offset, int length ) throws IOException
    {
        int len = length;

        // Clamps the request to what is left; with limit 100, consumed 90 and length 32, only 10
        // bytes are asked of the wrapped stream.
        if ( consumed + length > limit )
        {
            len = limit - consumed;
        }

        // 読み切った後は終端を返す
        if ( len <= 0 && length > 0 )
        {
            return -1;
        }

        int read = super.read( b, offset, len );
        if ( read > 0 )
        {
            consumed += read;
        }
        return read;
    }

    @Override public final int read( byte[] b ) throws IOException
    {
        return read( b, 0, b.length );
    }

    @Override public final long skip( long n ) throws IOException
    {
        consumed += n;
        return super.skip( n );
    }
}
