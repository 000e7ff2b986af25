// Stand-in for the host's interface of an object that carries attributes.
package com.esri.prt.clients.ce;

public interface IAttributeObject {
}
