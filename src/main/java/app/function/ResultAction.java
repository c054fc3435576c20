package app.function;

import java.util.concurrent.Callable;

/**
 * No-argument result callback that is also a Callable, but whose call declares no checked
 * exception.
 */
public interface ResultAction<R> extends Lambda, Callable<R> {

  @Override
  R call();
}
