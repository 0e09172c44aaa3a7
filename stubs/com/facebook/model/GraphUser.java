// Stand-in for the Facebook SDK 3.x interface com.facebook.model.GraphUser.
package com.facebook.model;

/**
 * Unlike the SDK's interface, this is a concrete class built directly from an id and a name, and
 * it holds only those two fields.
 */
public class GraphUser {

	private final String m_szId;
	private final String m_szName;

	public GraphUser(String szId, String szName) {
		m_szId = szId;
		m_szName = szName;
	}

	public String getId() {
		return m_szId;
	}

	public String getName() {
		return m_szName;
	}

	@Override
	public String toString() {
		return m_szName + " (" + m_szId + ")";
	}
}
