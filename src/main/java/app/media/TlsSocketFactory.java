package app.media;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.support.util.DateFormatter;

/**
 * Secure socket factory based on supported protocols by the system
 */
public final class TlsSocketFactory extends SSLSocketFactory
{
	/** {@link SSLSocketFactory} used by this class */
	public final SSLSocketFactory delegate;

	/***
	 * Constructor
	 */
	public TlsSocketFactory(String protocol)
	{
		super();

		delegate = DateFormatter.getSslContext(protocol).getSocketFactory();
	}

	/***
	 * Wrap the given socket in a {@link TlsSocket} if it is an {@link SSLSocket}
	 */
	public static Socket wrapSocket(Socket socket)
	{
		if (socket instanceof SSLSocket)
		{
			// Return a new TlsSocket wrapping the SSL socket
			return new TlsSocket((SSLSocket) socket);
		}
		// No TLS Socket, return same object
		return socket;
	}

	/***
	 * @see SSLSocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException
	{
		return wrapSocket(delegate.createSocket());
	}

	/***
	 * @see SSLSocketFactory#getDefaultCipherSuites()
	 */
	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	/***
	 * @see SSLSocketFactory#getSupportedCipherSuites()
	 */
	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	/***
	 * @see SSLSocketFactory#createSocket(Socket, String, int, boolean)
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		return wrapSocket(delegate.createSocket(s, host, port, autoClose));
	}

	/***
	 * @see SSLSocketFactory#createSocket(String, int)
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return wrapSocket(delegate.createSocket(host, port));
	}

	/***
	 * @see SSLSocketFactory#createSocket(String, int, InetAddress, int)
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
	}

	/***
	 * @see SSLSocketFactory#createSocket(InetAddress, int)
	 */
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return wrapSocket(delegate.createSocket(host, port));
	}

	/***
	 * @see SSLSocketFactory#createSocket(InetAddress, int, InetAddress, int)
	 */
	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return wrapSocket(delegate.createSocket(address, port, localAddress, localPort));
	}
}
