/*
 * Value object for one way of reaching a server, made of its address, proxy and resolved socket
 * address. All three fields take part in equals and hashCode, so equal routes match as keys in
 * sets and maps. The constructor rejects a null address or socket address, but the proxy is not
 * checked even though usesHttpProxy, equals and hashCode call methods on it, so callers pass a
 * non-null proxy.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Address;

/** A route to a server: its address, proxy and socket address. */
public final class Route {
  public final Address address;
  public final Proxy proxy;
  public final InetSocketAddress socketAddress;

  public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
    if (address == null) {
      throw new NullPointerException("address == null");
    }
    if (socketAddress == null) {
      throw new NullPointerException("inetSocketAddress == null");
    }
    this.address = address;
    this.proxy = proxy;
    this.socketAddress = socketAddress;
  }

  /** Returns true if this route sends HTTPS traffic through an HTTP proxy. */
  public boolean usesHttpProxy() {
    // Both conditions must hold; plain HTTP through an HTTP proxy, or HTTPS over a direct or SOCKS
    // proxy, gives false.
    return address.sslSocketFactory() != null && proxy.type() == Proxy.Type.HTTP;
  }

  @Override public boolean equals(Object obj) {
    if (!(obj instanceof Route)) return false;
    Route other = (Route) obj;
    return other.address.equals(address)
        && other.proxy.equals(proxy)
        && other.socketAddress.equals(socketAddress);
  }

  @Override public int hashCode() {
    // The result is ((17*31 + address hash)*31 + proxy hash)*31 + socket address hash, so the same
    // fields used by equals give equal hashes.
    int result = 17;
    result = 31 * result + address.hashCode();
    result = 31 * result + proxy.hashCode();
    result = 31 * result + socketAddress.hashCode();
    return result;
  }

  @Override public String toString() {
    // Only the socket address is printed; routes that differ in address or proxy can print the
    // same.
    return "Route{" + socketAddress + "}";
  }
}
