/*
 * Empty class with no members or behavior.
 */
package com.dalnorix.library.dlna.multicast;

class Placeholder {
	
}
