// Replacement for the Bearing library's Accuracy (net.atomcode.bearing.location): LOW asks the network provider first, MEDIUM and HIGH the GPS.
package net.atomcode.bearing.location;

public enum Accuracy {
	LOW, MEDIUM, HIGH
}
