package app.scan.corners.support;

// Marker interface for corner finders
public interface CornerFinder {

}
