/*
 * Holds a user's id, autolog value, language code and preview flag. equals, hashCode and compareTo
 * all use these four fields in the same order, so that ordering, hashing and equality stay in
 * agreement. Comparison orders by userId, then autolog, then languageCode, then the preview flag.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.util.CommonUtils;

/**
 * Data structure that contains the required information to be logged and display the content with
 * the correct language.
 */
public class UserInfo implements Comparable<UserInfo> {
  public final String userId;
  public final String autolog;
  public final String languageCode;
  public final boolean isPreviewModeEnabled;

  /**
   * Constructor.
   * @param userId User id.
   * @param autolog Autolog value.
   * @param languageCode Language code.
   * @param isPreviewModeEnabled Whether the preview mode is enabled.
   */
  public UserInfo(
      final String userId,
      final String autolog,
      final String languageCode,
      final boolean isPreviewModeEnabled
  ) {
    this.userId = userId;
    this.autolog = autolog;
    this.languageCode = languageCode;
    this.isPreviewModeEnabled = isPreviewModeEnabled;
  }

  @Override
  public boolean equals(final Object other) {
    // Because the class must be exactly UserInfo, an argument of any subclass is never equal to
    // this object.
    if (other == null || other.getClass() != UserInfo.class) return false;
    final UserInfo that = (UserInfo) other;
    return CommonUtils.equalsNullSafe(this.userId, that.userId)
        && CommonUtils.equalsNullSafe(this.autolog, that.autolog)
        && CommonUtils.equalsNullSafe(this.languageCode, that.languageCode)
        && CommonUtils.equalsNullSafe(this.isPreviewModeEnabled, that.isPreviewModeEnabled);
  }

  @Override
  public int hashCode() {
    // Any field added to equals must also be combined here, or two equal objects could hash
    // differently.
    int result = 0;
    result = CommonUtils.hashCombine(result, this.userId);
    result = CommonUtils.hashCombine(result, this.autolog);
    result = CommonUtils.hashCombine(result, this.languageCode);
    result = CommonUtils.hashCombine(result, this.isPreviewModeEnabled);
    return result;
  }

  @Override
  public int compareTo(final UserInfo that) {
    // Each later field only breaks ties: userIds "a" and "b" decide the result whatever the
    // language codes are.
    int compared = 0;
    if (compared == 0) compared = CommonUtils.compareStrings(this.userId, that.userId);
    if (compared == 0) compared = CommonUtils.compareStrings(this.autolog, that.autolog);
    if (compared == 0) compared = CommonUtils.compareStrings(this.languageCode, that.languageCode);
    // The boolean flags are autoboxed so they can be passed to compareNullSafe.
    if (compared == 0) compared = CommonUtils.compareNullSafe(this.isPreviewModeEnabled, that.isPreviewModeEnabled);
    return compared;
  }
}
