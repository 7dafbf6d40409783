/*
 * Maps service names to AuthProviders and caches derived keys per service, user and passkey in a
 * doubly linked most-recently-used list capped at maxSize. getKey scans from the head: a hit moves
 * to the front, and a miss builds a Node, which asks the provider and derives the key, then pushes
 * it in front and drops the tail when the list exceeds maxSize. All public methods are
 * synchronized, so the map and list are guarded by the broker's lock.
 */
package eu.belbetra.libs.abclibs.components.common;

import eu.belbetra.libs.abclibs.components.util.EncUtils;
import eu.belbetra.libs.abclibs.exceptions.UnknownServiceException;
import eu.belbetra.libs.abclibs.server.AuthProvider;

import gnu.trove.map.hash.THashMap;

import java.util.Map;

/**
 * Caches the authentication keys using a rolling scheme
 * 
 */
public class KeyBroker {
	private Node head = null;
	private final int maxSize;
	private int size = 0;
	private final Map<String, AuthProvider> services;

	public KeyBroker(int maxSize) {
		if (maxSize < 2) {
			throw new IllegalArgumentException("KeyBroker cache size must be at least 2");
		}
		this.maxSize = maxSize;
		services = new THashMap<String, AuthProvider>();
	}

	public synchronized void register(String serviceName, AuthProvider ap) {
		services.put(serviceName, ap);
	}

	public synchronized void unregister(String serviceName) {
		services.remove(serviceName);
	}

	public synchronized byte[] getKey(String serviceName, String username) throws UnknownServiceException {
		// a cached key is used only while the service's current provider gives the same passkey
		AuthProvider ap = services.get(serviceName);
		// With no provider, passkey is null and no node matches, so the Node constructor throws
		// UnknownServiceException. A changed passkey also misses and gets a new entry, while the
		// stale one stays until evicted.
		String passkey = (ap == null ? null : ap.getPasskey(username));
		Node scanner = head, prev = null;
		byte[] result = null;
		while (scanner != null) {
			if (scanner.equals(serviceName, username, passkey)) {
				result = scanner.getValue();
				if (head != scanner) {
					bring2front(scanner, false);
				}
				break;
			}
			prev = scanner;
			scanner = scanner.next;
		}
		if (result == null) {
			Node nd = new Node(serviceName, username);
			result = nd.getValue();
			bring2front(nd, true);
			// After a miss, prev is the old tail, which the scan reached last. For example, with
			// maxSize 2 and list A,B, adding C gives C,A,B with size 3, and A.next = null cuts B
			// off.
			if (this.size > maxSize) {
				prev.prev.next = null;
				--this.size;
			}
		}
		return result;
	}

	public synchronized boolean isServiceRegistered(String serviceName) {
		return services.containsKey(serviceName);
	}

	public synchronized boolean isServiceAuthenticated(String serviceName) {
		return services.get(serviceName) != null;
	}

	/**
	 * Only called for a non-head node when newNode is false, so nd.prev is non-null.
	 */
	private void bring2front(Node nd, boolean newNode) {
		if (newNode) {
			++this.size;
		} else {
			nd.prev.next = nd.next;
			if (nd.next != null) {
				nd.next.prev = nd.prev;
			}
		}
		if (head != null) {
			nd.next = head;
			head.prev = nd;
		}
		head = nd;
	}

	public synchronized int size() {
		return this.size;
	}

	public synchronized void clear() {
		size = 0;
		head = null;
		services.clear();
	}

	private class Node {
		private final String service, user, passkey;
		private final byte[] value;
		public Node prev, next;

		public Node(String service, String user) throws UnknownServiceException {
			this.service = service;
			this.user = user;
			AuthProvider ap = services.get(service);
			if (ap == null) {
				throw new UnknownServiceException("Service authentication not available");
			}
			String val = ap.getPasskey(user);
			if (val == null) {
				throw new UnknownServiceException("User authentication not available");
			}
			passkey = val;
			value = EncUtils.genKey(val);
		}

		/**
		 * Comparing the passkey too makes a cached key unusable once the provider returns a
		 * different passkey.
		 */
		public boolean equals(String service, String user, String passkey) {
			return this.service.equals(service) && this.user.equals(user) && this.passkey.equals(passkey);
		}

		public byte[] getValue() {
			return value;
		}
	}
}
