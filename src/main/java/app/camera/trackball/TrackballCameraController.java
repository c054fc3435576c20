/*
 * Turns mouse, touch, keyboard and scroll input into an orbit camera around a movable pivot, with
 * momentum and limits. Input handlers mostly set yaw, pitch and pan velocities, or hand a moved
 * position to constrainPosition. update, called each frame, applies key motion, orbits the camera
 * about the pivot, pans pivot and camera together, decays each velocity by its friction, and runs
 * the idle auto-rotation and focus tweens through the OrbitCameraController. constrainPosition
 * checks input-driven moves before writing the camera and records accepted positions in
 * lastTarget. Sensitivity lives in static fields, so each new controller resets the values every
 * instance reads.
 */
package app.camera.trackball;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

import app.collision.obb.ConvexHull;
import app.collision.obb.OrientedBoundingBox;
import app.render.Constants;
import app.render.ScreenMetrics;
import app.render.overlay.ElapsedTimer;
import app.render.overlay.TouchController;
import app.render.overlay.VectorUtils;
import render.shader.texture.util.Closeables;
import app.scene.objects.FurnitureObj;
import app.scene.poi.PoiController;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TrackballCameraController extends CameraManipulator implements Disposable {
   /**
    * Shared by every instance: applyQualityLevel fills it from the device profile and precision,
    * and sensitivity starts as a copy of it.
    */
   public static TrackballCameraController.Sensitivity baseSensitivity;
   /**
    * The multipliers the drag, pinch and scroll handlers actually use; reset from baseSensitivity
    * on each applyQualityLevel call.
    */
   public static TrackballCameraController.Sensitivity sensitivity;
   /**
    * update refuses a negative pitch step once world up dotted with the view direction reaches
    * this value.
    */
   public static final float cosQuarterPi = (float)Math.cos(0.7853975296020508);
   public final PoiController host;
   /**
    * Last position constrainPosition accepted; new positions are compared with it to skip tiny
    * moves and to get the movement used for collision push-back.
    */
   public final Vector3 lastTarget = new Vector3();
   /**
    * Point the camera orbits and looks toward; panning moves it together with the camera.
    */
   public Vector3 pivot;
   public TrackballCameraController.MotionMode motionMode;
   public boolean primaryDown;
   public boolean secondaryDown;
   /**
    * Last seen position of pointer 0; touchDragged overwrites it after each event, so drag deltas
    * are measured per event, not from the first press.
    */
   public final Vector2 primaryDownPos;
   public final Vector2 secondaryDownPos;
   /**
    * Time and place of the stored click, refreshed by touchDown only when more than 500 ms have
    * passed since the stored one.
    */
   public long lastClickTime;
   public final Vector2 lastClickPos;
   public final OrbitCameraController tweener;
   public final ElapsedTimer idleTimer;

   /**
    * Unit directions of the latest whole-pixel moves of pointer 0 and pointer 1; their dot product
    * picks pan or pinch zoom in a two-finger drag.
    */
   public Vector2 dragDirection = new Vector2(0.0F, 0.0F);
   public Vector2 prevDragDirection = new Vector2(0.0F, 0.0F);
   /**
    * A negative value keeps input but never starts idle auto-rotation; zero ignores drag, touch
    * and scroll input and makes update replay the tween each time tweener.elapsed reaches 4; a
    * positive value starts auto-rotation after that much idle time.
    */
   public float autoRotateDelay;
   public long lastUpdateTime;
   public boolean moveForwardHeld;
   public boolean moveBackwardHeld;
   public boolean leftButtonHeld;
   public boolean rightButtonHeld;
   public boolean middleButtonHeld;
   /**
    * Each sign records the direction its velocity started in, so the friction step in update
    * subtracts toward zero and the clamp stops it from overshooting.
    */
   public int yawSign = 1;
   public int pitchSign = 1;
   /**
    * Amount subtracted from each velocity per update call.
    */
   public float yawFriction = 0.2F;
   public float pitchFriction = 0.2F;
   public float panXFriction = 5.0F;
   public float panYFriction;
   /**
    * Yaw and pitch are degrees per update call; pan velocities are world units the pivot and
    * camera move per update.
    */
   public float yawVelocity;
   public float pitchVelocity;
   public float panXVelocity;
   public float panYVelocity;
   public int panXSign;
   public int panYSign;
   /**
    * True when the last constrainPosition call wrote the camera; update also clears it while
    * tweening.
    */
   public boolean collided;
   public boolean tweening;
   public boolean tweenSuppressed;
   public boolean motionModeEnabled;
   /**
    * When set, constrainPosition accepts nothing and returns false.
    */
   public boolean frozen;

   /**
    * The pivot starts at the settings target, and the inherited position, direction and up come
    * from the settings camera. The early constrainPosition call sees the camera position equal to
    * lastTarget and returns at its 0.1 tolerance check without moving anything.
    */
   public TrackballCameraController(Camera camera, CameraFocusController settings, PoiController host, TrackballCameraController.Precision precision) {
      super(ManipulatorMode.MANIPULATOR_MODE_TRACKBALL, camera, settings);
      baseSensitivity = new TrackballCameraController.Sensitivity();
      sensitivity = new TrackballCameraController.Sensitivity();
      this.host = host;
      Vector3 position = camera.position.cpy();
      this.lastTarget.set(position);
      this.pivot = settings.target.cpy();
      this.motionMode = TrackballCameraController.MotionMode.ROTATION;
      this.constrainPosition(position);
      Vector3 cameraFocus = settings.cameraPosition;
      // Unit vector from the settings camera position toward the target; it becomes the initial
      // direction, while bounds below carries the settings up vector.
      Vector3 pivot = settings.target.cpy().sub(settings.cameraPosition).nor();
      Vector3 bounds = settings.up;
      if (cameraFocus != null) {
         this.position.set(cameraFocus);
      }

      if (pivot != null) {
         this.direction.set(pivot);
      }

      if (bounds != null) {
         this.up.set(bounds);
      }

      this.primaryDown = this.secondaryDown = false;
      this.primaryDownPos = new Vector2();
      this.secondaryDownPos = new Vector2();
      this.enabled = true;
      this.lastClickTime = TimeUtils.millis();
      this.lastClickPos = new Vector2(0.0F, 0.0F);
      this.tweener = new OrbitCameraController(this, host);
      this.idleTimer = new ElapsedTimer();
      this.autoRotateDelay = -1.0F;
      this.applyQualityLevel(precision);
   }

   /**
    * The device profile ordinal picks base pan, zoom and rotation, and precision scales all three.
    * Example: ordinal 3 with HIGH gives pan 0.8 × 2 = 1.6, zoom 2 and rotation 2. An ordinal
    * outside 0 to 7 leaves the existing base values in place, and the scaling then multiplies them
    * again.
    */
   public final void applyQualityLevel(TrackballCameraController.Precision precision) {
      switch(Constants.deviceProfile.ordinal()) {
      case 0:
      case 1:
         baseSensitivity.pan = 1.1F;
         baseSensitivity.zoom = 1.0F;
         baseSensitivity.rotation = 1.0F;
         break;
      case 2:
         baseSensitivity.pan = 1.0F;
         baseSensitivity.zoom = 1.0F;
         baseSensitivity.rotation = 1.0F;
         break;
      case 3:
         baseSensitivity.pan = 0.8F;
         baseSensitivity.zoom = 1.0F;
         baseSensitivity.rotation = 1.0F;
         break;
      case 4:
         baseSensitivity.pan = 0.8F;
         baseSensitivity.zoom = 1.0F;
         baseSensitivity.rotation = 1.0F;
         break;
      case 5:
         baseSensitivity.pan = 0.7F;
         baseSensitivity.zoom = 1.0F;
         baseSensitivity.rotation = 1.0F;
         break;
      case 6:
         baseSensitivity.pan = 1.0F;
         baseSensitivity.zoom = 1.5F;
         baseSensitivity.rotation = 10.0F;
         break;
      case 7:
         baseSensitivity.pan = 3.0F;
         baseSensitivity.zoom = 1.0F;
         baseSensitivity.rotation = 1.0F;
      }

      float scale;
      switch(precision) {
      case LOW:
         scale = 1.0F;
         break;
      case MEDIUM:
         scale = 1.5F;
         break;
      case HIGH:
         scale = 2.0F;
         break;
      default:
         scale = 1.0F;
      }

      baseSensitivity.pan *= scale;
      baseSensitivity.zoom *= scale;
      baseSensitivity.rotation *= scale;
      // sensitivity is overwritten here, discarding any change made to it since the last call.
      sensitivity.pan = baseSensitivity.pan;
      sensitivity.zoom = baseSensitivity.zoom;
      sensitivity.rotation = baseSensitivity.rotation;
   }

   /**
    * A null state is ignored. The pivot field takes the state's own vector rather than a copy, so
    * later pans move that vector too. The camera is written directly, without passing through
    * constrainPosition.
    */
   public void loadState(CameraState state) {
      if(state != null) {
         this.pivot = state.pivot;
         this.writeCamera(state.position, state.direction, state.up);
      }
   }

   /**
    * The pixel offset from the last drag position is scaled by pan sensitivity and by the ratio of
    * the camera's distance from the origin to the inherited position's length, so panning speeds
    * up farther out. Example: 10 px right with pan 1.1 and ratio 2 gives panXVelocity 22. A zero
    * offset on an axis keeps that axis's old velocity and sign.
    */
   public final void panByDrag(int screenX, int screenY) {
      Vector3 cameraPosition = new Vector3();
      Vector3 cameraDir = new Vector3();
      Vector3 cameraUp = new Vector3();
      this.readCamera(cameraPosition, cameraDir, cameraUp);
      float distance = cameraPosition.len();
      float factor = distance / this.position.len();
      float screenDistanceX = (float)screenX - this.primaryDownPos.x;
      float screenDistanceY = (float)screenY - this.primaryDownPos.y;
      float perpDistanceX = screenDistanceX * sensitivity.pan * factor;
      float perpDistanceY = screenDistanceY * sensitivity.pan * factor;
      if(perpDistanceX != 0.0F) {
         this.panXVelocity = perpDistanceX;
         this.panXSign = this.panXVelocity < 0.0F?-1:1;
      }

      if(perpDistanceY != 0.0F) {
         this.panYVelocity = perpDistanceY;
         this.panYSign = this.panYVelocity < 0.0F?-1:1;
      }

   }

   /**
    * The pixel offset becomes a fraction of the screen's physical size in millimetres, times 360
    * and rotation sensitivity, divided by the frame rate, giving degrees per frame. Example: a
    * 1000 px wide screen at 100 ppi is 254 mm, so a 127 px drag at 60 fps with rotation 1 gives
    * 360 × 127 / 254 / 60 = 3, negated to yaw -3.
    */
   public final void spinByDrag(int screenX, int screenY) {
      Vector2 pointerPosition = this.primaryDownPos;
      ScreenMetrics screen = Closeables.getScreenMetrics();
      float pixelWidth = screen.getWidth();
      float pixelHeight = screen.getHeight();
      float physicalWidth = pixelWidth / Gdx.graphics.getPpiX() * 25.4F;
      float physicalHeight = pixelHeight / Gdx.graphics.getPpiY() * 25.4F;
      float screenDistanceX = sensitivity.rotation * 360.0F * ((float)screenX - pointerPosition.x) / physicalWidth / (float)Gdx.graphics.getFramesPerSecond() * -1.0F;
      float screenDistanceY = sensitivity.rotation * 360.0F * ((float)screenY - pointerPosition.y) / physicalHeight / (float)Gdx.graphics.getFramesPerSecond() * 1.0F;
      // On WebGL a zero offset leaves that axis's velocity as it was; elsewhere every event
      // overwrites both axes, zero included.
      if(Gdx.app.getType() == Application.ApplicationType.WebGL) {
         if(screenDistanceX != 0.0F) {
            this.yawVelocity = screenDistanceX;
            this.yawSign = this.yawVelocity < 0.0F?-1:1;
         }

         if(screenDistanceY != 0.0F) {
            this.pitchVelocity = screenDistanceY;
            this.pitchSign = this.pitchVelocity < 0.0F?-1:1;
         }
      } else {
         this.yawVelocity = screenDistanceX;
         this.yawSign = this.yawVelocity < 0.0F?-1:1;
         this.pitchVelocity = screenDistanceY;
         this.pitchSign = this.pitchVelocity < 0.0F?-1:1;
      }

   }

   @Override
   public void dispose() {
      OrbitCameraController tweener = this.tweener;
      if(tweener != null) {
         tweener.tweens.killAll();
      }
   }

   @Override
   public void touchDragged(int screenX, int screenY, int pointer) {
      if(this.autoRotateDelay != 0.0F) {
         if(this.motionModeEnabled) {
            if(this.primaryDown && pointer == 0) {
               switch(this.motionMode) {
               case PAN:
                  this.panByDrag(screenX, screenY);
                  break;
               case ROTATION:
                  this.spinByDrag(screenX, screenY);
                  break;
               case ZOOM:
                  // The pointer's distance from its last position, negative when it moved down the
                  // screen, times 5 and zoom sensitivity, is moved along the view direction.
                  // Example: 4 px down with zoom 1 moves the camera 20 units backward.
                  Vector3 cameraPosition = new Vector3();
                  Vector3 cameraDir = new Vector3();
                  Vector3 cameraUp = new Vector3();
                  this.readCamera(cameraPosition, cameraDir, cameraUp);
                  float zoomDistance = this.primaryDownPos.dst((float) screenX, (float) screenY);
                  if ((float) screenY - this.primaryDownPos.y > 0.0F) {
                     zoomDistance *= -1.0F;
                  }

                  zoomDistance *= 5.0F;
                  zoomDistance *= sensitivity.zoom;
                  cameraPosition.add(cameraDir.cpy().nor().scl(zoomDistance));
                  this.collided = this.constrainPosition(cameraPosition);
                  break;
               default:
                  Gdx.app.error("TRACKBALLMANIP", "unkown motion config");
               }
            }
         } else if(this.primaryDown) {
            if(!this.secondaryDown) {
               if(this.leftButtonHeld) {
                  this.spinByDrag(screenX, screenY);
               } else if(this.rightButtonHeld || this.middleButtonHeld) {
                  this.panByDrag(screenX, screenY);
               }
            } else {
               // Copies of the stored positions with only the moving pointer's copy replaced, so
               // the other pointer's move is zero for this event.
               Vector2 primaryPos = this.primaryDownPos.cpy();
               Vector2 secondaryPos = this.secondaryDownPos.cpy();
               if(pointer == 0) {
                  primaryPos.set((float)screenX, (float)screenY);
               } else if(pointer == 1) {
                  secondaryPos.set((float)screenX, (float)screenY);
               }

               Vector3 framePosition = new Vector3();
               Vector3 frameDir = new Vector3();
               Vector3 frameUp = new Vector3();
               this.readCamera(framePosition, frameDir, frameUp);
               // startSpan and span are the finger distances before and after this event; their
               // difference drives the pinch zoom.
               float startSpan = this.secondaryDownPos.cpy().sub(this.primaryDownPos).len();
               float span = secondaryPos.cpy().sub(primaryPos).len();
               Vector2 primaryMove = primaryPos.cpy().sub(this.primaryDownPos);
               Vector2 secondaryMove = secondaryPos.cpy().sub(this.secondaryDownPos);
               // The int casts ignore sub-pixel moves, so a direction changes only after a
               // whole-pixel step.
               if((int)primaryMove.x != 0 || (int)primaryMove.y != 0) {
                  this.dragDirection = primaryMove.cpy().nor();
               }

               if((int)secondaryMove.x != 0 || (int)secondaryMove.y != 0) {
                  this.prevDragDirection = secondaryMove.cpy().nor();
               }

               // Since only one pointer's copy changed, this average is half of that pointer's
               // move.
               primaryMove.add(secondaryMove).scl(0.5F);
               double dirDot = (double)this.dragDirection.dot(this.prevDragDirection);
               // Both fingers moving the same way pans; otherwise the pinch zooms.
               if(dirDot < 1.100000023841858D && dirDot > 0.8999999761581421D) {
                  float factor = framePosition.len() / this.position.len();
                  float panX = primaryMove.x * sensitivity.pan * 1.0F * factor;
                  float panY = primaryMove.y * sensitivity.pan * 1.0F * factor;
                  this.panXVelocity = panX;
                  this.panXSign = this.panXVelocity < 0.0F?-1:1;
                  this.panYVelocity = panY;
                  this.panYSign = this.panYVelocity < 0.0F?-1:1;
               } else if(this.panXVelocity == 0.0F && this.panYVelocity == 0.0F) {
                  // Example: fingers spreading from 100 to 110 px apart with zoom 1 move the
                  // camera 50 units forward.
                  framePosition.add(frameDir.cpy().nor().scl((span - startSpan) * 5.0F * sensitivity.zoom));
                  this.collided = this.constrainPosition(framePosition);
               }
            }
         }

         // Friction is a tenth of the new speed, at least 1 for pan and 0.2 for rotation, so a
         // fast velocity runs out in about ten updates. Example: panXVelocity 30 gives friction 3.
         if((double)this.panXVelocity != 0.0D) {
            this.panXFriction = Math.abs(this.panXVelocity) / 10.0F;
            if(this.panXFriction < 1.0F) {
               this.panXFriction = 1.0F;
            }
         }

         if((double)this.panYVelocity != 0.0D) {
            this.panYFriction = Math.abs(this.panYVelocity) / 10.0F;
            if(this.panYFriction < 1.0F) {
               this.panYFriction = 1.0F;
            }
         }

         if((double)this.yawVelocity != 0.0D) {
            this.yawFriction = Math.abs(this.yawVelocity) / 10.0F;
            if(this.yawFriction < 0.2F) {
               this.yawFriction = 0.2F;
            }
         }

         if((double)this.pitchVelocity != 0.0D) {
            this.pitchFriction = Math.abs(this.pitchVelocity) / 10.0F;
            if(this.pitchFriction < 0.2F) {
               this.pitchFriction = 0.2F;
            }
         }

         // Stored after the velocity work so the next event measures its delta from this one.
         if(pointer == 0) {
            this.primaryDownPos.set((float)screenX, (float)screenY);
         } else if(pointer == 1) {
            this.secondaryDownPos.set((float)screenX, (float)screenY);
         }

      }
   }

   @Override
   public void keyTyped(char character) {
   }

   @Override
   public void mouseMoved(int screenX, int screenY) {
   }

   @Override
   public void keyDown(int keycode) {
      switch(keycode) {
      case Keys.UP:
         this.movingForward = true;
         break;
      case Keys.DOWN:
         this.movingBackward = true;
         break;
      case Keys.LEFT:
         this.movingLeft = true;
         break;
      case Keys.RIGHT:
         this.movingRight = true;
         break;
      case Keys.PLUS:
      case Keys.PAGE_UP:
         this.moveForwardHeld = true;
         break;
      case Keys.SPACE:
         this.setTweening(true);
         break;
      case Keys.MINUS:
      case Keys.PAGE_DOWN:
         this.moveBackwardHeld = true;
         break;
      default:
         return;
      }

   }

   @Override
   public void keyUp(int keycode) {
      switch(keycode) {
      case Keys.UP:
         this.movingForward = false;
         break;
      case Keys.DOWN:
         this.movingBackward = false;
         break;
      case Keys.LEFT:
         this.movingLeft = false;
         break;
      case Keys.RIGHT:
         this.movingRight = false;
         break;
      case Keys.PLUS:
      case Keys.PAGE_UP:
         this.moveForwardHeld = false;
         break;
      case Keys.MINUS:
      case Keys.PAGE_DOWN:
         this.moveBackwardHeld = false;
         break;
      default:
         return;
      }

   }

   @Override
   public void touchDown(int screenX, int screenY, int pointer, int button) {
      if(this.autoRotateDelay >= 0.0F) {
         this.idleTimer.reset();
         this.tweening = false;
      }

      // Only buttons 0, 1 and 2 count: 0 sets leftButtonHeld, 2 rightButtonHeld and 1
      // middleButtonHeld, and pointers 0 and 1 record their press positions.
      if(this.autoRotateDelay != 0.0F && (button == 0 || button == 2 || button == 1)) {
         if(button == 0) {
            this.leftButtonHeld = true;
         } else if(button == 2) {
            this.rightButtonHeld = true;
         } else if(button == 1) {
            this.middleButtonHeld = true;
         }

         if(pointer == 0) {
            this.primaryDownPos.set((float)screenX, (float)screenY);
            if(!this.primaryDown) {
               this.primaryDown = true;
            }
         } else if(pointer == 1) {
            this.secondaryDownPos.set((float)screenX, (float)screenY);
            if(!this.secondaryDown) {
               this.secondaryDown = true;
            }
         }

         // Within 500 ms of the stored click the stored time and position are kept, so a quick
         // series of taps is all measured against the first.
         long clickTime = this.lastClickTime;
         if(TimeUtils.millis() - clickTime < 500.0F) {
            if(Gdx.app.getType() != Application.ApplicationType.Android && Gdx.app.getType() != Application.ApplicationType.iOS) {
               Vector2 clickPos = this.lastClickPos;
               if(screenX == (int)clickPos.x) {
                  float clickY = clickPos.y;
               }
            } else if(TouchController.isWithinTolerance(screenX, (int)this.lastClickPos.x, TouchController.maxDistance)) {
               TouchController.isWithinTolerance(screenY, (int)this.lastClickPos.y, TouchController.maxDistance);
            }
         } else {
            this.lastClickTime = TimeUtils.millis();
            this.lastClickPos.set((float)screenX, (float)screenY);
         }
      }

   }

   @Override
   public void touchUp(int screenX, int screenY, int pointer, int button) {
      if(this.autoRotateDelay != 0.0F && (button == 0 || button == 2 || button == 1)) {
         if(button == 0) {
            this.leftButtonHeld = false;
         } else if(button == 2) {
            this.rightButtonHeld = false;
         } else if(button == 1) {
            this.middleButtonHeld = false;
         }

         if(pointer == 0) {
            if(this.lastClickPos.dst((float)screenX, (float)screenY) < TouchController.maxDistance) {
               this.yawVelocity = 0.0F;
               this.pitchVelocity = 0.0F;
               this.panXVelocity = 0.0F;
               this.panYVelocity = 0.0F;
            }

            this.primaryDown = false;
         } else if(pointer == 1) {
            this.secondaryDown = false;
         }

      }
   }

   @Override
   public void scrolled(int amount) {
      if(this.autoRotateDelay != 0.0F && (!this.motionModeEnabled || this.motionModeEnabled && this.motionMode == TrackballCameraController.MotionMode.ZOOM)) {
         Vector3 cameraPosition = new Vector3();
         Vector3 cameraDir = new Vector3();
         Vector3 cameraUp = new Vector3();
         this.readCamera(cameraPosition, cameraDir, cameraUp);
         float scrollDistance = (float)(-amount) * 0.6F * 250.0F;
         scrollDistance *= sensitivity.zoom;
         Vector3 displacement = cameraDir.cpy().nor().scl(scrollDistance);
         cameraPosition.add(displacement);
         this.collided = this.constrainPosition(cameraPosition);
      }

   }

   @Override
   public void setTweening(boolean enabled) {
      if(enabled) {
         OrbitCameraController tweener = this.tweener;
         tweener.tweens.killAll();
         Vector3 cameraPosition = new Vector3();
         Vector3 cameraDir = new Vector3();
         Vector3 cameraUp = new Vector3();
         tweener.target.readCamera(cameraPosition, cameraDir, cameraUp);
         // A null or volumeless box starts no tween.
         OrientedBoundingBox bounds = tweener.limits.computeBoundingBox((OrbitCameraController.CameraSettings)null);
         if(bounds != null && bounds.hasVolume()) {
            Vector3 boxSize = new Vector3();
            Vector3 boxCenter = new Vector3();
            boxCenter.set(bounds.center);
            boxSize.set(bounds.size);
            // Yaw of the camera around the box centre, compared with the focus target's speed
            // value, which serves as the goal yaw.
            float currentYaw = OrbitAngles.yawOf(cameraPosition.cpy().sub(boxCenter));
            float targetYaw;
            // Shift the target yaw by 360 degrees when the wrapped side is nearer.
            if(Math.abs(360.0F - tweener.limits.focusTarget.speed + currentYaw) < Math.abs(tweener.limits.focusTarget.speed - currentYaw)) {
               // Example: current yaw 10 with goal 350 takes this branch, since |360 − 350 + 10| =
               // 20 < 340, and aims at −10, a 20 degree turn instead of 340.
               if(currentYaw < 180.0F) {
                  float yaw = tweener.limits.focusTarget.speed;
                  if(yaw > 180.0F) {
                     targetYaw = yaw - 360.0F;
                  } else {
                     targetYaw = tweener.limits.focusTarget.speed;
                  }
               } else {
                  targetYaw = tweener.limits.focusTarget.speed;
               }
            } else if(currentYaw > 180.0F) {
               float yaw = tweener.limits.focusTarget.speed;
               if(yaw < 180.0F) {
                  targetYaw = yaw + 360.0F;
               } else {
                  targetYaw = tweener.limits.focusTarget.speed;
               }
            } else {
               targetYaw = tweener.limits.focusTarget.speed;
            }

            // The tween is skipped when the camera is within 100 units of the focus camera
            // position and within 5 degrees of the goal yaw.
            if(cameraPosition.cpy().sub(tweener.limits.cameraPosition).len() > 100.0F || Math.abs(currentYaw - targetYaw) > 5.0F) {
               CameraFocusController focus = tweener.limits;
               float distance = focus.cameraPosition.dst(focus.target);
               // The box centre reaches the tween accessor through a static field, shared with any
               // other tween that reads it.
               CameraTweenAccessor.pivot = boxCenter;
               Timeline timeline = Timeline.createParallel();
               Tween targetTween = Tween.to(tweener.target, CameraTweenAccessor.F_DIR, 2.0F);
               Vector3 target = tweener.limits.target;
               // push returns the same timeline, so targetTimeline and timeline are one parallel
               // group.
               Timeline targetTimeline = timeline.push(targetTween.target(target.x, target.y, target.z).ease(TweenEquations.easeNone));
               Tween upTween = Tween.to(tweener.target, CameraTweenAccessor.UP, 2.0F);
               Vector3 up = tweener.limits.up;
               // Direction, up, orbit yaw, distance to the target and camera height tween together
               // for 2 seconds; the listener receives the begin and complete events.
               targetTimeline.push(upTween.target(up.x, up.y, up.z))
                     .push(Tween.to(tweener.target, CameraTweenAccessor.POS_XZ, 2.0F).target(targetYaw).ease(TweenEquations.easeNone))
                     .push(Tween.to(tweener.target, CameraTweenAccessor.ZOOM, 2.0F).target(distance).ease(TweenEquations.easeNone))
                     .push(Tween.to(tweener.target, CameraTweenAccessor.CAM_UP, 2.0F).target(tweener.limits.cameraPosition.y).ease(TweenEquations.easeNone))
                     .setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE)
                     .setCallback(new OrbitCameraController.TweenEventListener(tweener.target, tweener.limits.arranger))
                     .start(tweener.tweens);
            }
         }

         this.tweening = false;
      } else {
         super.setTweening(false);
      }

   }

   /**
    * True when the distance from lastTarget to the camera is not within 0.1 of zero, as
    * VectorUtils.isEqualWithin judges it.
    */
   public boolean isAwayFromTarget() {
      return !VectorUtils.isEqualWithin(this.lastTarget.dst(this.camera.position), 0.0F, 0.1F);
   }

   /**
    * An accepted position is written with a view direction toward the pivot and an up vector
    * perpendicular to it, and true is returned; the given vector may be moved in place for
    * collisions and distance or height limits. False comes without writing when frozen, when the
    * move is under 0.1, when the view is too near vertical, or when the position crosses to the
    * pivot's far side from lastTarget, where only lastTarget is updated.
    */
   public final boolean constrainPosition(Vector3 position) {
      if(this.frozen) {
         return false;
      } else {
         if(this.lastTarget.cpy().sub(this.pivot).nor().dot(position.cpy().sub(this.pivot).nor()) < 0.0D) {
            this.lastTarget.set(position);
            return false;
         } else {
            if(this.lastTarget.epsilonEquals(position, 0.1F)) {
               return false;
            } else {
               float distance = this.pivot.dst(position);
               // dir points from the position to the pivot; world Y crossed with it gives a side
               // vector, and dir crossed with that side gives the camera up vector stored in
               // xaxis.
               Vector3 dir = this.pivot.cpy().sub(position.cpy()).nor();
               Vector3 xaxis = Vector3.Y.cpy();
               Vector3 coordCheckDiff = xaxis.crs(dir.cpy()).nor();
               xaxis = dir.cpy().crs(coordCheckDiff.cpy().nor());
               Vector3 direction = position.cpy().sub(this.pivot);
               float magnitude = direction.len();
               CameraFocusController focus = this.focus;
               // nor works in place, so pushDirection and direction are one unit vector; magnitude
               // was read before this.
               Vector3 pushDirection = direction.nor();
               Vector3 lastTarget = this.lastTarget;
               if(focus.obbCollision) {
                  // The map merges the inner boxes of every arranged object, so boxes sharing a
                  // key keep only the last one.
                  Map map = new HashMap<>();
                  // A 500-unit box at the position probes for overlaps; each overlapping box moves
                  // the position by the negated penetration computed from the attempted movement.
                  ConvexHull probe = new OrientedBoundingBox(position, Vector3.Z, new Vector3(500.0F, 500.0F, 500.0F));
                  Iterator iterator = focus.arranger.objects.iterator();
                  while(iterator.hasNext()) {
                     map.putAll(((FurnitureObj)iterator.next()).getInnerOBBs());
                  }

                  Vector3 movement = position.cpy().sub(lastTarget);
                  // Push the position back out of every inner box it runs into.
                  for(OrientedBoundingBox box : (Collection<OrientedBoundingBox>)map.values()) {
                     if(probe.intersects(box, false)) {
                        position.add(probe.computePenetration(movement, box).scl(-1.0F));
                     }
                  }
               } else {
                  float minDistance = focus.minDistance;
                  // Example: magnitude 3 with minDistance 5 moves the position 2 units outward
                  // from the pivot.
                  if(magnitude <= minDistance) {
                     position.add(pushDirection.scl(minDistance - magnitude));
                  }
               }

               // After raising y to the floor the point is rescaled to its original pivot
               // distance, and up becomes world Y.
               if(position.y < CameraFocusController.minHeight) {
                  position.y = CameraFocusController.minHeight;
                  position.set(this.pivot.cpy().add(position.cpy().sub(this.pivot).setLength(distance)));
                  dir.set(this.pivot.cpy().sub(position.cpy()).nor());
                  xaxis.set(Vector3.Y);
               }

               // The up vector must stay under about 85 degrees (1.4835 radians) from world Y; a
               // steeper up means the view is nearly vertical and the move is refused.
               double angleDiff = Math.acos((double)(Vector3.Y.cpy().dot(xaxis)));
               if(angleDiff < 1.483529806137085D) {
                  // magnitude is the distance before any push. Example: 120 with maxDistance 100
                  // moves the position 20 units back toward the pivot.
                  if(magnitude > this.focus.maxDistance) {
                     position.add(direction.nor().scl(this.focus.maxDistance - magnitude));
                     this.writeCamera(position, dir, xaxis);
                     this.lastTarget.set(position);
                  } else {
                     this.writeCamera(position, dir, xaxis);
                     this.lastTarget.set(position);
                  }

                  return true;
               } else {
                  return false;
               }
            }
         }
      }
   }

   @Override
   public void update() {
      // When nothing is touched both pointer flags are cleared, whatever touchUp last saw.
      if(!Gdx.app.getInput().isTouched()) {
         this.primaryDown = this.secondaryDown = false;
      }

      long currentTime = TimeUtils.millis();
      if(this.lastUpdateTime == 0L) {
         this.lastUpdateTime = currentTime;
      }

      // dt counts 16 ms frames since the last update, and the first call gives 0. Example: 32 ms
      // gives dt 2, so an arrow key turns the position 1.2 degrees and a held PLUS moves it 120
      // units.
      float dt = (float)(currentTime - this.lastUpdateTime) / 16.0F;
      Vector3 cameraPosition = this.camera.position;
      // nor normalises the camera's own direction in place, and cameraPosition is the camera's
      // position vector itself, so the steps below move the camera directly.
      Vector3 cameraDir = this.camera.direction.nor();
      Vector3 cameraUp = this.camera.up;
      Vector3 xaxis = cameraUp.cpy().crs(cameraDir.cpy()).nor();
      // Key rotations turn the position vector as it stands, before it is made relative to the
      // pivot.
      if(this.movingRight) {
         cameraPosition.rotate(cameraUp.cpy(), dt * 0.6F);
      }

      if(this.movingLeft) {
         cameraPosition.rotate(cameraUp.cpy(), dt * 0.6F * -1.0F);
      }

      if(this.movingForward) {
         cameraPosition.rotate(xaxis.cpy(), dt * 0.6F);
      }

      if(this.movingBackward) {
         cameraPosition.rotate(xaxis.cpy(), dt * 0.6F * -1.0F);
      }

      if(this.moveForwardHeld) {
         cameraPosition.add(cameraDir.cpy().scl(dt * 0.6F * 100.0F));
      }

      if(this.moveBackwardHeld) {
         cameraPosition.add(cameraDir.cpy().scl(dt * -0.6F * 100.0F));
      }

      // Yaw and pitch rotate the offset from the pivot, so the camera orbits it.
      cameraPosition.sub(this.pivot);
      cameraPosition.rotate(Vector3.Y.cpy(), this.yawVelocity);
      // Pitch only while the view stays away from straight up and down.
      if((this.pitchVelocity < 0.0F || Vector3.Y.cpy().scl(-1.0F).dot(cameraDir) < 0.99F) && (this.pitchVelocity > 0.0F || Vector3.Y.dot(cameraDir) < cosQuarterPi)) {
         cameraPosition.rotate(xaxis.cpy(), this.pitchVelocity);
      }

      cameraPosition.add(this.pivot);
      // On WebGL yaw and pitch last one update while pointer 0 is down, so the camera turns only
      // on frames that got a drag; elsewhere, and after release, they decay by friction.
      if(this.primaryDown && Gdx.app.getType() == Application.ApplicationType.WebGL) {
         this.yawVelocity = this.pitchVelocity = 0.0F;
      } else {
         // Subtracting sign × friction and zeroing once the product turns negative brings each
         // velocity to rest without reversing. Example: yaw 0.5 with friction 0.2 goes 0.3, 0.1,
         // then 0.
         this.yawVelocity -= this.yawSign * this.yawFriction;
         this.pitchVelocity -= this.pitchSign * this.pitchFriction;
         if(this.yawSign * this.yawVelocity < 0.0F) {
            this.yawVelocity = 0.0F;
         }

         if(this.pitchSign * this.pitchVelocity < 0.0F) {
            this.pitchVelocity = 0.0F;
         }
      }

      // Pivot and camera shift by the same amounts along up and side, keeping their offset.
      this.pivot.add(cameraUp.cpy().nor().scl(this.panYVelocity));
      this.pivot.add(xaxis.cpy().nor().scl(this.panXVelocity));
      cameraPosition.add(cameraUp.cpy().nor().scl(this.panYVelocity)).add(xaxis.cpy().nor().scl(this.panXVelocity));
      // With rightButtonHeld the pan applies for this update only and does not coast.
      if(this.rightButtonHeld) {
         this.panXVelocity = this.panYVelocity = 0.0F;
      } else {
         this.panXVelocity -= this.panXSign * this.panXFriction;
         this.panYVelocity -= this.panYSign * this.panYFriction;
         if(this.panXSign * this.panXVelocity < 0.0F) {
            this.panXVelocity = 0.0F;
         }

         if(this.panYSign * this.panYVelocity < 0.0F) {
            this.panYVelocity = 0.0F;
         }
      }

      // The idle timer restarts when it is stopped, or when the last move was accepted and the
      // camera sits at lastTarget.
      if(this.autoRotateDelay >= 0.0F && this.enabled && !this.tweenSuppressed && (this.collided && !this.isAwayFromTarget() || !this.idleTimer.running)) {
         ElapsedTimer idleTimer = this.idleTimer;
         idleTimer.running = true;
         idleTimer.startTime = TimeUtils.millis();
      }

      // Needs nothing selected or open, input enabled, no suppression, an idle arranger and the
      // delay reached. tweening turns on within 0.1 of the threshold, or each time tweener.elapsed
      // reaches 4 when the delay is zero; once on, tweener.constrain steers the camera each
      // update.
      if(!this.host.isGroupSelected() && !this.host.isSelectedOpen() && this.autoRotateDelay >= 0.0F && this.enabled && !this.tweenSuppressed && this.idleTimer.elapsed() >= this.autoRotateDelay && !this.focus.arranger.isBusy()) {
         if(VectorUtils.isEqualWithin(this.idleTimer.elapsed(), this.autoRotateDelay, 0.1F) || (double)this.autoRotateDelay == 0.0D && (double)(this.tweener.elapsed / 4.0F) >= 1.0D) {
            this.tweener.elapsed = 0.0F;
            this.tweening = true;
         }

         if(this.tweening) {
            this.tweener.constrain(cameraPosition, cameraDir);
         }
      } else if((this.host.isGroupSelected() || this.host.isSelectedOpen()) && this.idleTimer.elapsed() >= 30.0F && Gdx.app.getType() != Application.ApplicationType.WebGL) {
         if(VectorUtils.isEqualWithin(this.idleTimer.elapsed(), 30.0F, 0.1F) || (double)this.autoRotateDelay == 0.0D && (double)(this.tweener.elapsed / 4.0F) >= 1.0D) {
            PoiController poi = this.host;
            poi.setNodeActive(poi.selectedNode, poi.isGroupSelected());
            this.host.visibilitySignal.emit(Boolean.valueOf(false));
            this.tweener.elapsed = 0.0F;
            this.tweening = true;
         }

         if(this.tweening) {
            this.tweener.constrain(cameraPosition, cameraDir);
         }
      }

      this.lastUpdateTime = currentTime;
      OrbitCameraController tweener = this.tweener;
      // Tweens advance by the graphics frame time, unlike the key steps above, which use dt.
      float deltaTime = Gdx.graphics.getDeltaTime();
      tweener.tweens.update(deltaTime);
      tweener.elapsed += deltaTime;
      // Items animate when the last move was accepted, the camera is at lastTarget and a group is
      // selected in a host with inner boxes.
      if(!this.frozen && this.host.hasInnerBoxes && this.collided && !this.isAwayFromTarget() && this.host.isGroupSelected()) {
         this.host.animateItems(true);
      }

      // While tweening, collided is forced false even when the position was accepted.
      this.collided = this.constrainPosition(cameraPosition) && !this.tweening;
   }

   /**
    * Copies the current position, direction, up and pivot into the state's existing vectors, so
    * those fields must already exist.
    */
   public void applyState(CameraState state) {
      Vector3 cameraPosition = this.camera.position;
      state.position.set(cameraPosition);
      Vector3 cameraDir = this.camera.direction;
      state.direction.set(cameraDir);
      Vector3 cameraUp = this.camera.up;
      state.up.set(cameraUp);
      Vector3 pivot = this.pivot;
      state.pivot.set(pivot);
      OrbitCameraController.CameraSettings active = this.focus.focusTarget;
   }

   /**
    * Restarting the idle timer makes the new delay count from now.
    */
   public void setAutoRotateDelay(float delay) {
      this.autoRotateDelay = delay;
      this.idleTimer.reset();
   }

   /**
    * Returns the replaced view, ready for loadState. Distance is the bounding box diagonal passed
    * through computeDistance, times the zoom factor, and 0 for an empty box. The position is +Z
    * rotated by pitch about X, then by speed about Y, scaled to that distance and offset from the
    * focus target. The camera is written directly, not through constrainPosition, and the pivot is
    * left as it was.
    */
   public CameraState applySettings(OrbitCameraController.CameraSettings settings) {
      CameraState state = new CameraState();
      this.applyState(state);

      OrientedBoundingBox bounds = this.focus.computeBoundingBox(settings);
      float size = 0.0F;
      if(bounds.hasVolume()) {
         size = new Vector3().set(bounds.size).len();
      }

      float distance = size;
      distance = this.focus.computeDistance(distance);
      distance *= settings.zoom;
      Vector3 focus = this.focus.computeTarget(settings);
      Vector3 end = Vector3.Z.cpy().rotate(Vector3.X, settings.pitch).rotate(Vector3.Y, settings.speed).setLength(distance).add(focus);
      this.camera.position.set(end);
      this.camera.direction.set(focus.cpy().sub(this.camera.position)).nor();
      this.camera.up.set(Vector3.Y);
      this.camera.update();
      return state;
   }

   /**
    * Scales the base sensitivities by 1, 1.5 or 2.
    */
   public static enum Precision {
      LOW,
      MEDIUM,
      HIGH;

      private Precision() {
      }
   }

   /**
    * Chooses what a pointer-0 drag does when motionModeEnabled; scroll also obeys it, acting only
    * in ZOOM.
    */
   public static enum MotionMode {
      ROTATION,
      PAN,
      ZOOM;

      private MotionMode() {
      }
   }

   /**
    * Multipliers for the rotation, pan and zoom input paths.
    */
   public static class Sensitivity {
      public float rotation;
      public float pan;
      public float zoom;
   }
}
