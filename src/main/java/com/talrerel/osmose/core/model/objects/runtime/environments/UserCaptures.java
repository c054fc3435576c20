/*
 * Holds a set of user captures and applies the environment contract to it. Equality and hashing
 * use the whole set, while isEmpty, mainPhoto and compareTo look only at the capture that comes
 * first in HashSet iteration order. copyIn and prepareForCreation build new capture objects. merge
 * updates existing captures in place from incoming ones with the same id.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import app.util.AppUtils;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;

import app.util.CommonUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UserCaptures implements EnvironmentInterface<UserCaptures> {

	public final Set<UserCapture> captures = new HashSet<UserCapture>();

	@Override
	public boolean environmentEquals(UserCaptures other) {
		return captures.equals(other.captures);
	}

	@Override
	public void copyIn(UserCaptures other) {
		// The target is emptied first, so it ends up holding only deep copies of this set rather
		// than a union with its earlier content.
		other.clear();
		for (UserCapture capture : captures) {
			other.add(capture.copy());
		}
	}

	private Optional<UserCapture> get(int number) {
		if (captures.isEmpty()) {
			return Optional.absent();
		}
		Iterator<UserCapture> it = captures.iterator();
		UserCapture res = null;
		// The post-decrement lets number+1 elements be read: get(0) reads one and get(1) reads
		// two. If the set is shorter, the last element read is returned.
		while (it.hasNext() && number-- >= 0) {
			res = it.next();
		}
		return Optional.fromNullable(res);
	}
	
	public void add(final UserCapture capture) {
		add(Lists.newArrayList(capture));
	}

	public Set<UserCapture> all() {
		return captures;
	}

	@Override
	public void clear() {
		captures.clear();
	}

	@Override
	public int environmentHashCode() {
		return CommonUtils.hashCombine(0, captures);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (UserCaptures.class != obj.getClass()))
			return false;
		UserCaptures other = (UserCaptures) obj;
		return environmentEquals(other);
	}

	public Optional<UserCapture> first() {
		return get(0);
	}

	@Override
	public int hashCode() {
		return environmentHashCode();
	}

	@Override
	public boolean isEmpty() {
		// The short-circuit ensures first() is present before get() is called. A set whose first
		// capture has no displayable photo counts as empty.
		return captures.isEmpty() || !first().get().photoToDisplay().isPresent();
	}

	@Override
	public Optional<String> mainPhoto() {
		if (isEmpty()) {
			return Optional.absent();
		}
		final Optional<String> photoToDisplay = captures.iterator().next().photoToDisplay();
		return photoToDisplay.isPresent() ? Optional.of(AppUtils.fileUri(photoToDisplay.get())) : Optional.<String>absent();
	}

	public void merge(final Set<UserCapture> newCaptures) {
		for (UserCapture newCapture : newCaptures) {
			for (UserCapture oldCapture : captures) {
				// Only incoming captures whose id matches an existing one are used; incoming
				// captures without a match are not added to the set.
				if (oldCapture.id() == newCapture.id()) {
					newCapture.copyIn(oldCapture);
				}
			}
		}
		// Copied data can change hash codes, so the set is rebuilt to keep membership consistent.
		final Set<UserCapture> merged = new HashSet<>(captures);
		captures.clear();
		captures.addAll(merged);
	}

   @Override
   public void prepareForCreation(boolean pushNewFiles) {
      // Ids are reset before copying, so the replacement captures below inherit -1 through copyIn.
      // Changing ids in place leaves set membership intact because BaseCapture.hashCode leaves out
      // id and mask.
      removeAllIds();
      if (pushNewFiles) {
         final Set<UserCapture> newCaptures = new HashSet<>();
         for (UserCapture capture : captures) {
            final UserCapture newUserCapture = new UserCapture();
            capture.copyInWithNewFiles(newUserCapture);
            newCaptures.add(newUserCapture);
         }
         captures.clear();
         captures.addAll(newCaptures);
      }
   }

	@Override
	public void removeAllIds() {
		for (UserCapture capture : captures) {
			capture.setId(-1L);
			capture.mask().setId(-1L);
		}
	}

	public void add(Collection<UserCapture> newCaptures) {
		captures.addAll(newCaptures);
	}
	@Override
	public int compareTo(UserCaptures captures) {
		// Empty sets sort before non-empty ones. Two non-empty sets are ordered by their first
		// iterated captures alone.
		if (this.captures.isEmpty()) {
			if (captures.captures.isEmpty()) {
				return 0;
			} else {
				return -1;
			}
		} else if (captures.captures.isEmpty()) {
			return 1;
		}
		final UserCapture capture1 = this.captures.iterator().next();
		final UserCapture capture2 = captures.captures.iterator().next();
		return capture1.compareTo(capture2);
	}
}
