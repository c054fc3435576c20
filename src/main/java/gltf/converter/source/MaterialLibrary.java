/*
 * A plain Disposable2 value that adds no methods. The constructor stores both arguments unchecked,
 * so either may be null.
 */
package gltf.converter.source;

import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.Disposable2;

/**
 * Holds a path and its fallback paths, which are kept as given.
 */
public class MaterialLibrary implements Disposable2 {
  public String path;
  public InnerArray<String> fallbacks;

  public MaterialLibrary(String path,InnerArray<String> fallbacks){
    this.path = path;
    this.fallbacks = fallbacks;
  }

}
