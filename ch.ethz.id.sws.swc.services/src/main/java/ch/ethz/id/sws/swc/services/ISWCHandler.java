package ch.ethz.id.sws.swc.services;

/** Marker interface for handlers. */
public interface ISWCHandler {

}
