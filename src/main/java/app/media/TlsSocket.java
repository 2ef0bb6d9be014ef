package app.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Wraps an {@link SSLSocket} made by {@link TlsSocketFactory} and enables every TLS protocol the
 * system supports on it, so older systems that leave newer TLS versions off still use them. All
 * other calls go to the wrapped socket.
 */
public final class TlsSocket extends SSLSocket
{
	/** The wrapped socket */
	public final SSLSocket delegate;

	public TlsSocket(SSLSocket delegate)
	{
		super();
		this.delegate = delegate;

		ArrayList<String> protocols = new ArrayList<>();
		for (String protocol : delegate.getSupportedProtocols())
		{
			// SSLv3 and the SSLv2 hello stay off
			if (protocol.startsWith("TLS"))
			{
				protocols.add(protocol);
			}
		}
		delegate.setEnabledProtocols(protocols.toArray(new String[0]));
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public String[] getEnabledCipherSuites()
	{
		return delegate.getEnabledCipherSuites();
	}

	@Override
	public void setEnabledCipherSuites(String[] suites)
	{
		delegate.setEnabledCipherSuites(suites);
	}

	@Override
	public String[] getSupportedProtocols()
	{
		return delegate.getSupportedProtocols();
	}

	@Override
	public String[] getEnabledProtocols()
	{
		return delegate.getEnabledProtocols();
	}

	@Override
	public void setEnabledProtocols(String[] protocols)
	{
		delegate.setEnabledProtocols(protocols);
	}

	@Override
	public SSLSession getSession()
	{
		return delegate.getSession();
	}

	@Override
	public SSLSession getHandshakeSession()
	{
		return delegate.getHandshakeSession();
	}

	@Override
	public void addHandshakeCompletedListener(HandshakeCompletedListener listener)
	{
		delegate.addHandshakeCompletedListener(listener);
	}

	@Override
	public void removeHandshakeCompletedListener(HandshakeCompletedListener listener)
	{
		delegate.removeHandshakeCompletedListener(listener);
	}

	@Override
	public void startHandshake() throws IOException
	{
		delegate.startHandshake();
	}

	@Override
	public void setUseClientMode(boolean mode)
	{
		delegate.setUseClientMode(mode);
	}

	@Override
	public boolean getUseClientMode()
	{
		return delegate.getUseClientMode();
	}

	@Override
	public void setNeedClientAuth(boolean need)
	{
		delegate.setNeedClientAuth(need);
	}

	@Override
	public boolean getNeedClientAuth()
	{
		return delegate.getNeedClientAuth();
	}

	@Override
	public void setWantClientAuth(boolean want)
	{
		delegate.setWantClientAuth(want);
	}

	@Override
	public boolean getWantClientAuth()
	{
		return delegate.getWantClientAuth();
	}

	@Override
	public void setEnableSessionCreation(boolean flag)
	{
		delegate.setEnableSessionCreation(flag);
	}

	@Override
	public boolean getEnableSessionCreation()
	{
		return delegate.getEnableSessionCreation();
	}

	@Override
	public SSLParameters getSSLParameters()
	{
		return delegate.getSSLParameters();
	}

	@Override
	public void setSSLParameters(SSLParameters params)
	{
		delegate.setSSLParameters(params);
	}

	@Override
	public void bind(SocketAddress localAddr) throws IOException
	{
		delegate.bind(localAddr);
	}

	@Override
	public void connect(SocketAddress remoteAddr) throws IOException
	{
		delegate.connect(remoteAddr);
	}

	@Override
	public void connect(SocketAddress remoteAddr, int timeout) throws IOException
	{
		delegate.connect(remoteAddr, timeout);
	}

	@Override
	public InetAddress getInetAddress()
	{
		return delegate.getInetAddress();
	}

	@Override
	public InetAddress getLocalAddress()
	{
		return delegate.getLocalAddress();
	}

	@Override
	public int getPort()
	{
		return delegate.getPort();
	}

	@Override
	public int getLocalPort()
	{
		return delegate.getLocalPort();
	}

	@Override
	public SocketAddress getRemoteSocketAddress()
	{
		return delegate.getRemoteSocketAddress();
	}

	@Override
	public SocketAddress getLocalSocketAddress()
	{
		return delegate.getLocalSocketAddress();
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return delegate.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		return delegate.getOutputStream();
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException
	{
		delegate.setTcpNoDelay(on);
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException
	{
		return delegate.getTcpNoDelay();
	}

	@Override
	public void setSoLinger(boolean on, int linger) throws SocketException
	{
		delegate.setSoLinger(on, linger);
	}

	@Override
	public int getSoLinger() throws SocketException
	{
		return delegate.getSoLinger();
	}

	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException
	{
		delegate.setSoTimeout(timeout);
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException
	{
		return delegate.getSoTimeout();
	}

	@Override
	public synchronized void setSendBufferSize(int size) throws SocketException
	{
		delegate.setSendBufferSize(size);
	}

	@Override
	public synchronized int getSendBufferSize() throws SocketException
	{
		return delegate.getSendBufferSize();
	}

	@Override
	public synchronized void setReceiveBufferSize(int size) throws SocketException
	{
		delegate.setReceiveBufferSize(size);
	}

	@Override
	public synchronized int getReceiveBufferSize() throws SocketException
	{
		return delegate.getReceiveBufferSize();
	}

	@Override
	public void setKeepAlive(boolean on) throws SocketException
	{
		delegate.setKeepAlive(on);
	}

	@Override
	public boolean getKeepAlive() throws SocketException
	{
		return delegate.getKeepAlive();
	}

	@Override
	public synchronized void close() throws IOException
	{
		delegate.close();
	}

	@Override
	public void shutdownInput() throws IOException
	{
		delegate.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException
	{
		delegate.shutdownOutput();
	}

	@Override
	public boolean isConnected()
	{
		return delegate.isConnected();
	}

	@Override
	public boolean isBound()
	{
		return delegate.isBound();
	}

	@Override
	public boolean isClosed()
	{
		return delegate.isClosed();
	}

	@Override
	public boolean isInputShutdown()
	{
		return delegate.isInputShutdown();
	}

	@Override
	public boolean isOutputShutdown()
	{
		return delegate.isOutputShutdown();
	}

	@Override
	public String toString()
	{
		return delegate.toString();
	}
}
