import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
* Controls all game logic concerning the game world: camera movement,
* collision resolution against the level's blocks and rendering.
*/
public final class WorldController{
	//Instance Fields
    private MapData level; //Used to reference the currently loaded map/level
    private Player2[] actors; //The level's sprites; entry 0 is the player
    private Enemy[] playerShots; //The player's shots
    private Effect bomb; //The thrown bomb
    private Enemy[] enemyShots; //The enemies' shots
    private Projectile[] effects; //The effects shown on the map
    private Door[] items; //The pickup items dropped on the map
    private Rect camera; //Used to establish the boundaries of the current window on the map, where objects outside of this rectangle will not be rendered
    
    /**
     * Each row holds the type (0 top tile, 1 actor, 2 player shot, 3 bomb, 4 enemy shot, 5 effect), an
     * index into that type's array, and the sort key. The same rows are reused every frame.
     */
    private int[][] drawOrder; //Draw-order table: object type, object index and sort key for every drawable
    
    public boolean triggered; //Set once a closed door comes into view
    public boolean pendingTrigger; //Checks if the current trigger is pending
    /**
     * This is a byte, so it wraps to -128 after 127.
     */
    public byte triggerCount = 0; //Counts the number of triggers that have been triggered
    
   /**
    * Updates the current level's map data to the new level data passed to the 
    * function
    * 
    * @param map the new level to add to the game world
    */
    public final void setLevel(MapData map){
    	level=map;
    }

    /**
    * Sets the array of player sprites to the new array passed to the function
    * 
    * @param pArray the new array of actors to add to the game world
    */
    public final void setActors(Player2[] pArray){
    	actors=pArray;
    }

   /**
    * Sets the array of the player's shots to the new array passed to the
    * function
    * 
    * @param pArray the new array of the player's shots to add to the game world
    */
    public final void setPlayerShots(Enemy[] pArray){
    	playerShots=pArray;
    }

   /**
    * Updates the reference to the bomb object
    * 
    * @param pEffect the new bomb image (sprite) to insert into the world
    */
    public final void setBomb(Effect pEffect){
    	bomb=pEffect;
    }

   /**
    * Updates the array of the enemies' shots in the level.
    * 
    * @param pArray the new array of enemyShots to add to the game world
    */
    public final void setEnemyShots(Enemy[] pArray){
    	enemyShots=pArray;
    }

   /**
    * Updates the array of effects in the level.
    * 
    * @param pArray the new array of effects for the world
    */
    public final void setEffects(Projectile[] pArray){
    	effects=pArray;
    }
    
   /**
    * Updates the current level's list of items to the new list of items
    * 
    * @param pArray the new array of items to add to the game world
    */
    public final void setItems(Door[] pArray){
    	items=pArray;
    }

   /**
    * Updates the reference to the camera object, which stores the current
    * view of the world map (i.e. what the player can see)
    * 
    * @param pCam the new camera object to add to the game world
    */
    public final void setCamera(Rect pCam){
    	camera=pCam;
    }
    
    /**
    * Centers the camera on top of the first actor.
    * 
    * @param pHero unused; the first actor is always used
    */
    public final void centerCamera(int pHero){
    	// The position is cast to short, so values beyond the short range wrap. setPos is called
    	// directly, so the camera is not clamped to the map here. An actor at x 50 with width 240
    	// gives posX -70.
    	camera.setPos((short)(actors[0].getPosX()-(camera.width>>1)),(short)(actors[0].getPosY()-(camera.height>>1)));
    	System.out.println("  "+(short)(actors[0].getPosX()-(camera.width>>1)));
    	System.out.println("  "+(short)(actors[0].getPosY()-(camera.height>>1)));
    }
    
    /**
    * Pans the camera towards the player, keeps closed doors out of view and
    * applies the camera shake while it is active.
    * 
    * @param pHero unused; the first actor is always used
    * @param pX unused
    * @param pY unused
    * @param pDir 0 pushes the camera left away from a closed door, anything else pushes it down
    */
    public final void moveCamera(int pHero, byte pX, byte pY, byte pDir){
    	int targetScreenX=0;
    	int targetScreenY=0;
    	int actorScreenX=actors[0].getDrawX((byte)0)-camera.getPosX();
    	int actorScreenY=actors[0].getDrawY((byte)0)-camera.getPosY();
    	//Keeps the player in a different area of the screen depending on the stance
    	switch(actors[0].getStance()){
    		case 1:
    			targetScreenX=(camera.getWidth()/5)*3;
    			targetScreenY=(camera.getHeight()/5)*3;
    			// The camera moves a quarter of the gap each frame, easing toward the target. With
    			// width 240, stance 1 targets x 144, so an actor drawn at 200 pans by 56>>2 = 14.
    			// An actor at 130 pans by -14>>2 = -4, because the shift rounds down.
    			panCamera(-(targetScreenX-actorScreenX)>>2,-(targetScreenY-actorScreenY)>>2);
    			break;
    		case 2:
    			targetScreenY=(camera.getHeight()/5)*3;
    			targetScreenX=camera.getWidth()>>1;
    			panCamera(-(targetScreenX-actorScreenX)>>2,-(targetScreenY-actorScreenY)>>2);
    			break;
    		case 3:
    			targetScreenX=(camera.getWidth()/5)<<1;
    			targetScreenY=(camera.getHeight()/5)*3;
    			panCamera(-(targetScreenX-actorScreenX)>>2,-(targetScreenY-actorScreenY)>>2);
    			break;
    		case 4:
    			targetScreenY=camera.getHeight()>>1;
    			targetScreenX=(camera.getWidth()/5)*3;
    			panCamera(-(targetScreenX-actorScreenX)>>2,-(targetScreenY-actorScreenY)>>2);
    			break;
    		case 6:
    			targetScreenY=camera.getHeight()>>1;
    			targetScreenX=(camera.getWidth()/5)<<1;
    			panCamera(-(targetScreenX-actorScreenX)>>2,-(targetScreenY-actorScreenY)>>2);
    			break;
    		case 7:
    			targetScreenX=(camera.getWidth()/5)*3;
    			targetScreenY=(camera.getHeight()/5)<<1;
    			panCamera(-(targetScreenX-actorScreenX)>>2,-(targetScreenY-actorScreenY)>>2);
    			break;
    		case 8:
    			targetScreenY=(camera.getHeight()/5)<<1;
    			targetScreenX=camera.getWidth()>>1;
    			panCamera(-(targetScreenX-actorScreenX)>>2,-(targetScreenY-actorScreenY)>>2);
    			break;
    		case 9:
    			targetScreenX=(camera.getWidth()/5)<<1;
    			targetScreenY=(camera.getHeight()/5)<<1;
    			panCamera(-(targetScreenX-actorScreenX)>>2,-(targetScreenY-actorScreenY)>>2);
    			break;
    	}
    	// These repeat the pan amounts using the camera position from before the pan. For unlisted
    	// stances they are measured from the 0,0 target.
    	int moveX = -(targetScreenX-actorScreenX)>>2;
    	int moveY = -(targetScreenY-actorScreenY)>>2;
    	//Registers pending triggers on closed doors in view and pushes the camera until the door is out of view
    	for(int i=0;i<level.blockRects.length;i++){
    		// Columns of a block row are 0 type, 1 door state, and 3 to 6 for x, y, width and
    		// height. Type 2 with state 0 is a closed door.
    		if(level.blockRects[i][0]==2&&level.blockRects[i][1]==0){
    			if(isInView(level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6])){
    				// A pending trigger is used up by the first closed door found in view. That
    				// door is set open, so the check below no longer marks it.
    				if(pendingTrigger){
    					triggerCount++;
    					pendingTrigger=false;
    					level.blockRects[i][1]=1;
    				}
    				// triggered is only ever set here, never cleared.
    				if(level.blockRects[i][1]==0&&!triggered){
    					triggered=true;
    				}
					// Open and closed doors in view both push the camera. The camera moves one
					// pixel at a time until the door is out of view, or until it stands at the
					// map edge where panCamera's clamp holds it; the door then stays in view.
					if(pDir==0){
						if(moveX>0){
							while(isInView(level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6])&&camera.posX>0){
								panCamera(-1,0);
							}
						}
					}
					else if(moveY<0){
						while(isInView(level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6])&&camera.posY+camera.height<level.mapHeight){
							panCamera(0,1);
						}
					}
				}
    		}
    	}
    	//Camera shake
    	if(camera.shaking){
	    	// The offset alternates by 2 pixels as the counter runs down. An even start nets zero:
	    	// with 4, the steps are +2, -2, +2, -2. An odd start of 3 ends 2 pixels up and left.
	    	// These steps bypass panCamera's clamp.
	    	if(camera.shakeTimer>0){
	    		camera.shakeTimer--;
	    		if(camera.shakeTimer%2==0){
	    			camera.posX-=2;
	        		camera.posY-=2;
	        	}
	        	else{
	        		camera.posX+=2;
	        		camera.posY+=2;
	        	}
	    	}
    	}
    }
    
    
    /**
    * This function is used to pan the camera by the variables passed in via the function.
    * Its implementation makes sure that the camera does not completely leave the loaded
    * area in any direction. If it does it is simply shifted back to a position where it
    * is inside that range again.
    *
    * 
    * @param pX the amount that the camera needs to move in the x direction
    * @param pY the amount that the camera needs to be moved in the y direction
    */
    private void panCamera(int pX,int pY){
    	camera.move(pX,pY);
    	// Left and top are corrected before right and bottom. If the camera is larger than the
    	// map, the right and bottom edges win: with mapWidth 200 and width 240, posX ends at -40.
    	if(camera.posX<0||camera.posY<0||camera.posX+camera.width>level.mapWidth||camera.posY+camera.height>level.mapHeight){
	        while(camera.posX<0){
	        	camera.posX++;
	        }
	        while(camera.posY<0){
	        	camera.posY++;
	        }
	        while(camera.posX+camera.width>level.mapWidth){
	        	camera.posX--;
	        }
	        while(camera.posY+camera.height>level.mapHeight){
	        	camera.posY--;
	        }
    	}
    }
    
    /**
    * Moves the first actor and clamps it to the boundaries of the level.
    *
    * 
    * @param pHero unused; the first actor is always moved
    * @param pX the amount that the player needs to move in the x direction
    * @param pY the amount that the player needs to be moved in the y direction
    * @param pDir unused
    */
    public final void clampActors(int pHero,int pX,int pY,int pDir){
    	
    	actors[0].move(pX,pY);
    	if(actors[0].getLeftEdge(actors[0].getPosX(),0)<0||actors[0].getTopEdge(actors[0].getPosY(),0)<0||actors[0].getLeftEdge(actors[0].getPosX(),0)+actors[0].getBoxWidth(0)>level.mapWidth||actors[0].getTopEdge(actors[0].getPosY(),0)+actors[0].getBoxHeight(0)>level.mapHeight){
    		// These loops run only when the box test above fails. They keep posX - baseWidth/2 and
    		// posY - baseHeight at or above 0, posX + baseWidth/2 at or below mapWidth, and posY at or
    		// below mapHeight.
    		while(actors[0].getPosX()-(actors[0].getBaseWidth()>>1)<0){
		        actors[0].move(1,0);
		    }
		    while(actors[0].getPosY()-actors[0].getBaseHeight()<0){
		        actors[0].move(0,1);
		    }
		    while(actors[0].getPosX()+(actors[0].getBaseWidth()>>1)>level.mapWidth){
		        actors[0].move(-1,0);
		    }
		    while(actors[0].getPosY()>level.mapHeight){
		        actors[0].move(0,-1);
		    }
    	}
    }
    
    /**
    * Pushes the first actor out of every block it overlaps, moving it up above
    * the block and sideways by half its step.
    * 
    * @param pHero unused; the first actor is always resolved
    * @param pX unused
    * @param pY unused
    */
    public final void pushUpOutOfBlocks(int pHero, byte pX, byte pY){
    	int fixX=0;
    	for(int i=0;i<level.blockRects.length;i++){
	    	switch(level.blockRects[i][0]){
	    		case 0:
	    		case 1:
	        	case 2:
	        	// Only type 0 blocks and closed type 2 doors push the actor. Open doors (state 1),
	        	// type 1 blocks and any other type are skipped.
	        	if((level.blockRects[i][0]==2&&level.blockRects[i][1]==1)||!actors[0].overlaps(actors[0].getPosX(),actors[0].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],1,1)||level.blockRects[i][0]==1){
	        		break;
	        	}
	            // If the box is no wider than the block, its left edge picks the side. At or left
	            // of the block's left edge pushes left, fully inside adds no sideways step, and
	            // otherwise it pushes right. A wider box compares centres instead.
	            if(actors[0].getBoxWidth(0)<=level.blockRects[i][5]){
		            if(actors[0].getLeftEdge(actors[0].getPosX(),0)<=level.blockRects[i][3]){
		                // The unary minus binds before the shift, so this is (-speed)>>1, rounded
		                // toward negative infinity. With speed 5, the left step is -3 but the
		                // right step (5>>1) is 2.
		                actors[0].stepX=-actors[0].speed>>1;
		                // This moves the box bottom to one pixel above the block top. With box top
		                // 40, height 16 and block y 50, the bottom is 56, stepY is -(56-50+1) =
		                // -7, and the box ends at 33..49.
		                actors[0].stepY=-(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1)-(level.blockRects[i][4])+1);
		                fixX=actors[0].stepX;
		            }
		            else if(actors[0].getLeftEdge(actors[0].getPosX(),0)+actors[0].getBoxWidth(0)<level.blockRects[i][3]+level.blockRects[i][5]){
		                actors[0].stepX=0;
		                actors[0].stepY=-(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1)-(level.blockRects[i][4])+1);
		                fixX=actors[0].stepX;
		            }
		            else{
		                actors[0].stepX=actors[0].speed>>1;
		                actors[0].stepY=-(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1)-(level.blockRects[i][4])+1);
		                fixX=actors[0].stepX;
		            }
		        }
		        else{
		            if((actors[0].getLeftEdge(actors[0].getPosX(),1)+(actors[0].getBoxWidth(1)>>1))<=(level.blockRects[i][3]+(level.blockRects[i][5]>>1))){
		                actors[0].stepX=-actors[0].speed>>1;
		                actors[0].stepY=-(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1)-(level.blockRects[i][4])+1);
		                fixX=actors[0].stepX;
		            }
		            else{
		                actors[0].stepX=actors[0].speed>>1;
		                actors[0].stepY=-(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1)-(level.blockRects[i][4])+1);
		                fixX=actors[0].stepX;
		            }
		        }
		        // The step is parked in stepX and stepY so revertOverlap can undo it. Afterwards
		        // only the sideways part is kept there, so an undo takes back the sideways
		        // half-step and keeps the vertical push.
		        actors[0].move(actors[0].stepX,actors[0].stepY);
		        actors[0].stepX=fixX;
		        actors[0].stepY=0;
		        // If the actor still overlaps any block, only the sideways half-step is reverted.
		        revertOverlap(0,1);
	    		break;
        	default:
                break;
    	}
    	}
    }
    
    /**
    * Pushes the first actor out of every block it overlaps, moving it down below
    * the block and sideways by half its step.
    * 
    * @param pHero unused; the first actor is always resolved
    * @param pX unused
    * @param pY unused
    */
    public final void pushDownOutOfBlocks(int pHero, int pX, int pY){
    	int fixX=0;
    	for(int i=0;i<level.blockRects.length;i++){
	    	switch(level.blockRects[i][0]){
	    		case 0:
	    		case 1:
	            case 2:
	            	if((level.blockRects[i][0]==2&&level.blockRects[i][1]==1)||!actors[0].overlaps(actors[0].getPosX(),actors[0].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],1,1)||level.blockRects[i][0]==1){
	            		break;
	            	}
		            if(actors[0].getBoxWidth(0)<=level.blockRects[i][5]){
		            	if(actors[0].getLeftEdge(actors[0].getPosX(),0)<=level.blockRects[i][3]){
				            actors[0].stepX=-actors[0].speed>>1;
				            // This moves the box top to one pixel below the block bottom. With a
				            // block at y 50, height 20 and box top 65, stepY is 70-65+1 = 6 and
				            // the top becomes 71.
				            actors[0].stepY=(level.blockRects[i][4]+level.blockRects[i][6])-actors[0].getTopEdge(actors[0].getPosY(),1)+1;
				            fixX=actors[0].stepX;
				        }
				        else if(actors[0].getLeftEdge(actors[0].getPosX(),0)+actors[0].getBoxWidth(0)<level.blockRects[i][3]+level.blockRects[i][5]){
				            actors[0].stepX=0;
				            actors[0].stepY=(level.blockRects[i][4]+level.blockRects[i][6])-actors[0].getTopEdge(actors[0].getPosY(),1)+1;
				            fixX=actors[0].stepX;
				        }
				        else{
				            actors[0].stepX=actors[0].speed>>1;
				            actors[0].stepY=(level.blockRects[i][4]+level.blockRects[i][6])-actors[0].getTopEdge(actors[0].getPosY(),1)+1;
				            fixX=actors[0].stepX;
				        }
		            }
		            else{
		                if((actors[0].getLeftEdge(actors[0].getPosX(),1)+(actors[0].getBoxWidth(1)>>1))<=(level.blockRects[i][3]+(level.blockRects[i][5]>>1))){
				            actors[0].stepX=-actors[0].speed>>1;
				            actors[0].stepY=(level.blockRects[i][4]+level.blockRects[i][6])-actors[0].getTopEdge(actors[0].getPosY(),1)+1;
				            fixX=actors[0].stepX;
				        }
		                else{
				            actors[0].stepX=actors[0].speed>>1;
				            actors[0].stepY=(level.blockRects[i][4]+level.blockRects[i][6])-actors[0].getTopEdge(actors[0].getPosY(),1)+1;
				            fixX=actors[0].stepX;
				        }
		            }
		            actors[0].move(actors[0].stepX,actors[0].stepY);
		            actors[0].stepX=fixX;
		            actors[0].stepY=0;
		            revertOverlap(0,1);
		            break;
	        	default:
	                break;
	    	}
        }
    }
    
    /**
    * Pushes the first actor out of every block it overlaps, moving it left of
    * the block and vertically by half its step.
    * 
    * @param pHero unused; the first actor is always resolved
    * @param pX unused
    * @param pY unused
    */
    public final void pushLeftOutOfBlocks(int pHero, int pX, int pY){
    	int fixY=0;
    	for(int i=0;i<level.blockRects.length;i++){
	    	switch(level.blockRects[i][0]){
	    		case 0:
	    		case 1:
	        case 2:
	        	if((level.blockRects[i][0]==2&&level.blockRects[i][1]==1)||!actors[0].overlaps(actors[0].getPosX(),actors[0].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],1,1)||level.blockRects[i][0]==1){
	        		break;
	        	}
	            if(actors[0].getBoxHeight(0)<=level.blockRects[i][6]){
	            	if(actors[0].getTopEdge(actors[0].getPosY(),0)<=level.blockRects[i][4]){
			            // This puts the box's right edge one pixel left of the block's left edge.
			            actors[0].stepX=-(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1)-(level.blockRects[i][3])+1);
			            actors[0].stepY=-actors[0].speed>>1;
			            fixY=actors[0].stepY;
			        }
			        else if(actors[0].getTopEdge(actors[0].getPosY(),0)+actors[0].getBoxHeight(0)<level.blockRects[i][4]+level.blockRects[i][6]){
			            actors[0].stepX=-(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1)-(level.blockRects[i][3])+1);
			            actors[0].stepY=0;
			            fixY=actors[0].stepY;
			        }
			        else{
			            actors[0].stepX=-(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1)-(level.blockRects[i][3])+1);
			            actors[0].stepY=actors[0].speed>>1;
			            fixY=actors[0].stepY;
			        }
	            }
	            else{
	                if((actors[0].getTopEdge(actors[0].getPosY(),1)+(actors[0].getBoxHeight(1)>>1))<=(level.blockRects[i][4]+(level.blockRects[i][6]>>1))){
			            actors[0].stepX=-(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1)-(level.blockRects[i][3])+1);
			            actors[0].stepY=-actors[0].speed>>1;
			            fixY=actors[0].stepY;
			        }
			        else{
			            actors[0].stepX=-(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1)-(level.blockRects[i][3])+1);
			            actors[0].stepY=actors[0].speed>>1;
			            fixY=actors[0].stepY;
			        }
	            }
			   // Here the parked values keep only the vertical half-step, so revertOverlap can
			   // undo that part while the horizontal push stays.
			   actors[0].move(actors[0].stepX,actors[0].stepY);
			   actors[0].stepX=0;
			   actors[0].stepY=fixY;
	           revertOverlap(0,1);
	           break;
        	default:
                break;
    	}
    	}
    }
    
    /**
    * Pushes the first actor out of every block it overlaps, moving it right of
    * the block and vertically by half its step.
    * 
    * @param pHero unused; the first actor is always resolved
    * @param pX unused
    * @param pY unused
    */
    public final void pushRightOutOfBlocks(int pHero, int pX, int pY){
    	int fixY=0;
    	for(int i=0;i<level.blockRects.length;i++){
	    	switch(level.blockRects[i][0]){
	    		case 0:
	    		case 1:
	        case 2:
	        	if((level.blockRects[i][0]==2&&level.blockRects[i][1]==1)||!actors[0].overlaps(actors[0].getPosX(),actors[0].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],1,1)||level.blockRects[i][0]==1){
	        		break;
	        	}
	            if(actors[0].getBoxHeight(0)<=level.blockRects[i][6]){
	            	if(actors[0].getTopEdge(actors[0].getPosY(),0)<=level.blockRects[i][4]){
			            // This puts the box's left edge one pixel right of the block's right edge.
			            actors[0].stepX=level.blockRects[i][3]+level.blockRects[i][5]-actors[0].getLeftEdge(actors[0].getPosX(),1)+1;
			            actors[0].stepY=-actors[0].speed>>1;
			            fixY=actors[0].stepY;
			        }
			        else if(actors[0].getTopEdge(actors[0].getPosY(),0)+actors[0].getBoxHeight(0)<level.blockRects[i][4]+level.blockRects[i][6]){
			            actors[0].stepX=level.blockRects[i][3]+level.blockRects[i][5]-actors[0].getLeftEdge(actors[0].getPosX(),1)+1;
			            actors[0].stepY=0;
			            fixY=actors[0].stepY;
			        }
			        else{
			            actors[0].stepX=level.blockRects[i][3]+level.blockRects[i][5]-actors[0].getLeftEdge(actors[0].getPosX(),1)+1;
			            actors[0].stepY=actors[0].speed>>1;
			            fixY=actors[0].stepY;
			        }
	            }
	            else{
	                if((actors[0].getTopEdge(actors[0].getPosY(),1)+(actors[0].getBoxHeight(1)>>1))<=(level.blockRects[i][4]+(level.blockRects[i][6]>>1))){
			            actors[0].stepX=level.blockRects[i][3]+level.blockRects[i][5]-actors[0].getLeftEdge(actors[0].getPosX(),1)+1;
			            actors[0].stepY=-actors[0].speed>>1;
			            fixY=actors[0].stepY;
			        }
			        else{
			            actors[0].stepX=level.blockRects[i][3]+level.blockRects[i][5]-actors[0].getLeftEdge(actors[0].getPosX(),1)+1;
			            actors[0].stepY=actors[0].speed>>1;
			            fixY=actors[0].stepY;
			        }
	            }
			   actors[0].move(actors[0].stepX,actors[0].stepY);
			   actors[0].stepX=0;
			   actors[0].stepY=fixY;
	           revertOverlap(0,1);
	           break;
        	default:
                break;
    	}
    	}
    }
    
    /**
    * Moves the first actor up or left out of every block it overlaps,
    * whichever overlap is smaller.
    * 
    * @param pHero unused; the first actor is always resolved
    * @param pDir unused
    */
    public final void pushUpOrLeftOutOfBlocks(int pHero, int pDir){
        int overlapRight;
        int overlapTop;
        for(int i=0;i<level.blockRects.length;i++){
	        switch(level.blockRects[i][0]){
	        	case 0:
	        	case 1:
		        case 2:
			    	if((level.blockRects[i][0]==2&&level.blockRects[i][1]==1)||!actors[0].overlaps(actors[0].getPosX(),actors[0].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],1,1)||level.blockRects[i][0]==1){
			    		break;
			    	}
		            // overlapRight is how far the box passes the block's left edge, and overlapTop
		            // how far it passes the block's top. The smaller one decides the push. With 3
		            // and 8, the actor moves left by 4 instead of up by 9.
		            overlapRight=(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1))-(level.blockRects[i][3]);
		            overlapTop=(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1))-(level.blockRects[i][4]);
		            if(overlapRight>=overlapTop){
		                actors[0].stepX=0;
		                actors[0].stepY=-(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1)-(level.blockRects[i][4])+1);
		            }
		            else{
		                actors[0].stepX=-(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1)-(level.blockRects[i][3])+1);
		                actors[0].stepY=0;
		            }
	                actors[0].move(actors[0].stepX,actors[0].stepY);
		            break;
	        	default:
	        		break;
	    	}
        }
    }
    
    
    /**
    * Moves the first actor down or left out of every block it overlaps,
    * whichever overlap is smaller.
    * 
    * @param pHero unused; the first actor is always resolved
    * @param pDir unused
    */
    public final void pushDownOrLeftOutOfBlocks(int pHero, int pDir){
        int overlapRight;
        int overlapTop;
        for(int i=0;i<level.blockRects.length;i++){
	        switch(level.blockRects[i][0]){
	        	case 0:
	        	case 1:
		        case 2:
		        	if((level.blockRects[i][0]==2&&level.blockRects[i][1]==1)||!actors[0].overlaps(actors[0].getPosX(),actors[0].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],1,1)||level.blockRects[i][0]==1){
		        		break;
		        	}
		            overlapRight=(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1))-(level.blockRects[i][3]);
		            overlapTop=(actors[0].getTopEdge(actors[0].getPosY(),1));
		            // The right side of the comparison is how far the box top lies above the
		            // block's bottom edge.
		            if(overlapRight>=-(overlapTop-(level.blockRects[i][4]+level.blockRects[i][6]))){
		                actors[0].stepX=0;
		                actors[0].stepY=(level.blockRects[i][4]+level.blockRects[i][6])-actors[0].getTopEdge(actors[0].getPosY(),1)+1;
		            }
		            else{
		                actors[0].stepX=-(actors[0].getLeftEdge(actors[0].getPosX(),1)+actors[0].getBoxWidth(1)-(level.blockRects[i][3])+1);
		                actors[0].stepY=0;
		            }
	                actors[0].move(actors[0].stepX,actors[0].stepY);
	            	break;
	            default:
	            	break;
	    	}
        }
    }
    
    
    /**
    * Moves the first actor up or right out of every block it overlaps,
    * whichever overlap is smaller.
    * 
    * @param pHero unused; the first actor is always resolved
    * @param pDir unused
    */
    public final void pushUpOrRightOutOfBlocks(int pHero, int pDir){
        int overlapRight;
        int overlapTop;
        for(int i=0;i<level.blockRects.length;i++){
	        switch(level.blockRects[i][0]){
	        	case 0:
	        	case 1:
		        case 2:
		    	    if((level.blockRects[i][0]==2&&level.blockRects[i][1]==1)||!actors[0].overlaps(actors[0].getPosX(),actors[0].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],1,1)||level.blockRects[i][0]==1){
		    	    	break;
		    	    }
		            overlapRight=(actors[0].getLeftEdge(actors[0].getPosX(),1));
		            overlapTop=(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1))-(level.blockRects[i][4]);
		            // The left side of the comparison is how far the box's left edge lies left of
		            // the block's right edge.
		            if(-(overlapRight-(level.blockRects[i][3]+level.blockRects[i][5]))>=overlapTop){
		                actors[0].stepX=0;
		                actors[0].stepY=-(actors[0].getTopEdge(actors[0].getPosY(),1)+actors[0].getBoxHeight(1)-(level.blockRects[i][4])+1);
		            }
		            else{
		                actors[0].stepX=(level.blockRects[i][3]+level.blockRects[i][5])-actors[0].getLeftEdge(actors[0].getPosX(),1)+1;
		                actors[0].stepY=0;
		            }
		            actors[0].move(actors[0].stepX,actors[0].stepY);
		    	    break;
	        	default:
	                break;
	    	}
        }
    }
    
    
    /**
    * Moves the first actor down or right out of every block it overlaps,
    * whichever overlap is smaller.
    * 
    * @param pHero unused; the first actor is always resolved
    * @param pDir unused
    */
    public final void pushDownOrRightOutOfBlocks(int pHero, int pDir){
        int overlapRight;
        int overlapTop;
        for(int i=0;i<level.blockRects.length;i++){
	        switch(level.blockRects[i][0]){
	        	case 0:
	        	case 1:
	        	case 2:
	    	    	if((level.blockRects[i][0]==2&&level.blockRects[i][1]==1)||!actors[0].overlaps(actors[0].getPosX(),actors[0].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],1,1)||level.blockRects[i][0]==1){
		    	    	break;
		    	    }
		            overlapRight=(actors[0].getLeftEdge(actors[0].getPosX(),1));
		            overlapTop=(actors[0].getTopEdge(actors[0].getPosY(),1));
		            // Both sides are penetrations measured from the block's right and bottom
		            // edges.
		            if(-(overlapRight-(level.blockRects[i][3]+level.blockRects[i][5]))>=-(overlapTop-(level.blockRects[i][4]+level.blockRects[i][6]))){
		                actors[0].stepX=0;
		                actors[0].stepY=(level.blockRects[i][4]+level.blockRects[i][6])-actors[0].getTopEdge(actors[0].getPosY(),1)+1;
		            }
		            else{
		                actors[0].stepX=(level.blockRects[i][3]+level.blockRects[i][5])-actors[0].getLeftEdge(actors[0].getPosX(),1)+1;
		                actors[0].stepY=0;
		            }
		            actors[0].move(actors[0].stepX,actors[0].stepY);
	    	    	break;
	        	default:
	                break;
	    	}
        }
    }
    
    
    /**
    * Undoes the last correction step if the sprite still overlaps any block.
    * 
    * @param pSprite the index of the sprite to be adjusted
    * @param box the hit box passed to the overlap check
    */
    private void revertOverlap(int pSprite, int box){
    	for(int i=0;i<level.blockRects.length;i++){
	        // Unlike the resolve loops, this tests every block whatever its type or door state. It
	        // stops at the first overlap, so the step is undone at most once.
	        if(actors[pSprite].overlaps(actors[pSprite].getPosX(),actors[pSprite].getPosY(),level.blockRects[i][3],level.blockRects[i][4],level.blockRects[i][5],level.blockRects[i][6],box,1)){
	            actors[pSprite].move(-actors[pSprite].stepX,-actors[pSprite].stepY);
	            actors[pSprite].stepX=0;
	            actors[pSprite].stepY=0;
	            return;
	        }
    	}
    }
    
    
    
    /**
     * Only the two tile counts are used. The table has pTops+pActors+81 rows, so pTops=10 and
     * pActors=5 give 96. render fills the rows in this order: top tiles, actors, playerShots, one bomb
     * row, enemyShots. Every row left after those goes to effects, so effects must have at least
     * that many entries, and the earlier groups together must fit in the table.
     */
    public final void allocateLayerTable(int pTops, int pActors, int pPlayerShots, int pBombs, int pEnemyShots, int pEffects){
    	//only the tile counts are taken from the arguments, the sprite slots are fixed
    	drawOrder=new int[(pTops+pActors+40+1+20+20)][];
    	for(int i=0;i<drawOrder.length;i++){
    		drawOrder[i]=new int[3];
    	}
    }
    
    /**
    * Checks whether a box overlaps the camera view widened by a margin.
    * 
	* @param x1 the x position of the object being checked
	* @param y1 the y position of the object being checked
	* @param w1 the width of the object
	* @param h1 the height of the object
	* @param pMargin the number of pixels added around the camera view
	*/
    public final boolean overlapsCameraWithMargin(int x1, int y1, int w1, int h1, int pMargin){
      // The tested span reaches w1 and h1 on both sides of x1,y1. The comparisons are strict, so a
      // box exactly touching the widened view does not count.
      if(x1+w1>camera.posX-pMargin&&x1-w1<camera.posX+camera.width+pMargin&&y1+h1>camera.posY-pMargin&&y1-h1<camera.posY+camera.height+pMargin){
      	return true;
      }
      return false;
    }
    
    /**
    * Draws all the graphics for the map tiles and sprites contained in our 
    * level.
    * 
    * @param g the graphics object passed into the function from the game's 
    *          Displayable object.
    */
    
    public final void render(Graphics g){
    	//background color
    	g.setColor(0xFF,0xFF,0xCE);
    	g.fillRect(camera.offsetX,camera.offsetY,camera.width,camera.height);
    	//ground tiles
    	for(int i=0;i<level.groundTiles.length;i++){
    		// drawMarginX and drawMarginY widen the test up and left, so tiles starting above or left of the
    		// view are still drawn. The right and bottom tests use the tile's origin only.
    		if(level.groundTiles[i][2]>=camera.posY-level.drawMarginY){
    			if(level.groundTiles[i][2]<=camera.posY+camera.height){
		    		if(level.groundTiles[i][1]>=camera.posX-level.drawMarginX&&level.groundTiles[i][1]<=camera.posX+camera.width){
			    		switch(level.groundTiles[i][3]){
				    		case 0:
				    			g.drawImage(level.tileImages[level.groundTiles[i][0]],level.groundTiles[i][1]-camera.posX,level.groundTiles[i][2]-camera.posY,0);
				    			break;
				    		case 1:
				    			// Column 3 chooses the Sprite transform: 1 draws mirrored, 2
				    			// mirrored and rotated 180, and 3 rotated 180. Anchor 0 is treated
				    			// as TOP|LEFT.
				    			g.drawRegion(level.tileImages[level.groundTiles[i][0]],0,0,(level.tileImages[level.groundTiles[i][0]]).getWidth(),level.tileImages[level.groundTiles[i][0]].getHeight(),Sprite.TRANS_MIRROR,level.groundTiles[i][1]-camera.posX,level.groundTiles[i][2]-camera.posY,0);
				    			break;
				    		case 2:
				    			g.drawRegion(level.tileImages[level.groundTiles[i][0]],0,0,(level.tileImages[level.groundTiles[i][0]]).getWidth(),level.tileImages[level.groundTiles[i][0]].getHeight(),Sprite.TRANS_MIRROR_ROT180,level.groundTiles[i][1]-camera.posX,level.groundTiles[i][2]-camera.posY,0);
				    			break;
				    		case 3:
				    			g.drawRegion(level.tileImages[level.groundTiles[i][0]],0,0,(level.tileImages[level.groundTiles[i][0]]).getWidth(),level.tileImages[level.groundTiles[i][0]].getHeight(),Sprite.TRANS_ROT180,level.groundTiles[i][1]-camera.posX,level.groundTiles[i][2]-camera.posY,0);
				    			break;
				    	}
		    		}
    			}
    		}
    	}
    	for(int i=0;i<level.shadows.length;i++){
    		switch(level.shadows[i][0]){
    			case 1:
    				// Shadows and items are drawn without a view test, and anything outside
    				// the clip is discarded by Graphics.
    				g.drawImage(level.shadowImages[0],level.shadows[i][1]-camera.posX,level.shadows[i][2]-camera.posY,Graphics.TOP|Graphics.LEFT);
    				break;
    			case 2:
    				g.drawImage(level.shadowImages[1],level.shadows[i][1]+30-camera.posX,level.shadows[i][2]+22-camera.posY,Graphics.TOP|Graphics.LEFT);
    				break;
    			
    		}
    	}
    	//Drawing items here
    	for(int i=0;i<items.length;i++){
    		if(items[i].visible){
    			items[i].draw(g,items[i].getPosX()-camera.posX,items[i].getPosY()-camera.posY);
    		}
    	}
    	//build the draw-order table, sorted by each object's y key
    	for(int i=0;i<level.topTiles.length;i++){
    		drawOrder[i][0]=0;
    		drawOrder[i][1]=i;
    		// The key is the tile's bottom edge. A tile at y 64 with a 32-pixel image keys at 96,
    		// so an actor at posY 90 is drawn behind it and one at 100 in front.
    		drawOrder[i][2]=level.topTiles[i][2]+level.tileImages[level.topTiles[i][0]].getHeight();
    	}
    	for(int i=level.topTiles.length,j=0;i<level.topTiles.length+actors.length;i++,j++){
    		drawOrder[i][0]=1;
    		drawOrder[i][1]=j;
    		// An actor with category 4 of variant 1 or 3 is keyed by posY plus the camera height, so
    		// it sorts after nearly everything in view. For example, posY 100 with height 160
    		// gives key 260. The wreck that a category 1 actor of variant 0 or 2 leaves (state 4)
    		// is keyed by posY less the camera height, so it lies beneath nearly everything in view.
    		if((actors[j].category==4&&actors[j].variant==1)||(actors[j].category==4&&actors[j].variant==3)){
    			drawOrder[i][2]=actors[j].getPosY()+camera.getHeight();
    		}
    		else if((actors[j].category!=1||actors[j].state!=4||(actors[j].variant!=0&&actors[j].variant!=2))){
    			drawOrder[i][2]=actors[j].getPosY();
    		}
    		else{
    			drawOrder[i][2]=actors[j].getPosY()-camera.getHeight();
    		}
    	}
    	
    	
    	for(int i=(level.topTiles.length+actors.length),j=0;i<level.topTiles.length+actors.length+playerShots.length;i++,j++){
    		drawOrder[i][0]=2;
    		drawOrder[i][1]=j;
    		drawOrder[i][2]=playerShots[j].getPosY();
    	}
    	drawOrder[level.topTiles.length+actors.length+playerShots.length][0]=3;
		drawOrder[level.topTiles.length+actors.length+playerShots.length][1]=0;
		drawOrder[level.topTiles.length+actors.length+playerShots.length][2]=bomb.getPosY();
    	for(int i=level.topTiles.length+actors.length+playerShots.length+1,j=0;i<level.topTiles.length+actors.length+playerShots.length+1+enemyShots.length;i++,j++){
    		drawOrder[i][0]=4;
    		drawOrder[i][1]=j;
    		drawOrder[i][2]=enemyShots[j].getPosY();
    	}
    	for(int i=level.topTiles.length+actors.length+playerShots.length+1+enemyShots.length,j=0;i<drawOrder.length;i++,j++){
    		drawOrder[i][0]=5;
    		drawOrder[i][1]=j;
    		drawOrder[i][2]=effects[j].getPosY();
    	}
    	// Exchange sort, ascending by column 2. Whole rows are swapped so the type and index stay
    	// with their key. Lower keys are drawn first, so objects further down the map cover those
    	// above them. The cost is quadratic in the table length on every frame.
    	for(int j=0;j<drawOrder.length;j++){
    		for(int i=j+1;i<drawOrder.length;i++){
    			int[] temp;
    			if(drawOrder[i][2]<drawOrder[j][2]){
    				temp=drawOrder[i];
    				drawOrder[i]=drawOrder[j];
    				drawOrder[j]=temp;
    			}
    		}
    	}
    	//draw the sorted middle layer
    	if(level.layerCount>1){
	    	for(int i=0;i<drawOrder.length;i++){
	    		switch(drawOrder[i][0]){
	    			case 0:
				    	if(level.topTiles[drawOrder[i][1]][2]>=camera.posY-level.drawMarginY){
				    		if(level.topTiles[drawOrder[i][1]][2]<=camera.posY+camera.height){
				    			if(level.topTiles[drawOrder[i][1]][1]>=camera.posX-level.drawMarginX&&level.topTiles[drawOrder[i][1]][1]<=camera.posX+camera.width){
						    		switch(level.topTiles[drawOrder[i][1]][3]){
							    		case 0:
							    			g.drawImage(level.tileImages[level.topTiles[drawOrder[i][1]][0]],level.topTiles[drawOrder[i][1]][1]-camera.posX,level.topTiles[drawOrder[i][1]][2]-camera.posY,0);
							    			break;
							    		case 1:
							    			g.drawRegion(level.tileImages[level.topTiles[drawOrder[i][1]][0]],0,0,(level.tileImages[level.topTiles[drawOrder[i][1]][0]]).getWidth(),level.tileImages[level.topTiles[drawOrder[i][1]][0]].getHeight(),Sprite.TRANS_MIRROR,level.topTiles[drawOrder[i][1]][1]-camera.posX,level.topTiles[drawOrder[i][1]][2]-camera.posY,0);
							    			break;
							    		case 2:
							    			g.drawRegion(level.tileImages[level.topTiles[drawOrder[i][1]][0]],0,0,(level.tileImages[level.topTiles[drawOrder[i][1]][0]]).getWidth(),level.tileImages[level.topTiles[drawOrder[i][1]][0]].getHeight(),Sprite.TRANS_MIRROR_ROT180,level.topTiles[drawOrder[i][1]][1]-camera.posX,level.topTiles[drawOrder[i][1]][2]-camera.posY,0);
							    			break;
							    		case 3:
							    			g.drawRegion(level.tileImages[level.topTiles[drawOrder[i][1]][0]],0,0,(level.tileImages[level.topTiles[drawOrder[i][1]][0]]).getWidth(),level.tileImages[level.topTiles[drawOrder[i][1]][0]].getHeight(),Sprite.TRANS_ROT180,level.topTiles[drawOrder[i][1]][1]-camera.posX,level.topTiles[drawOrder[i][1]][2]-camera.posY,0);
							    			break;
							    	}
				    			}
				    		}
				    	}
		    			break;
		    		case 1:
		    			if(actors[drawOrder[i][1]].visible){
		    				actors[drawOrder[i][1]].draw(g,actors[drawOrder[i][1]].getPosX()-camera.posX,actors[drawOrder[i][1]].getPosY()-camera.posY);
		    			}
		    			break;
				    case 2:
				    	if(playerShots[drawOrder[i][1]].alive){
				    		playerShots[drawOrder[i][1]].draw(g,playerShots[drawOrder[i][1]].getPosX()-camera.posX,playerShots[drawOrder[i][1]].getPosY()-camera.posY);
				    	}
				    	break;
				    case 3:
				    	if(bomb.visible){
				    		bomb.draw(g,bomb.getPosX()-camera.posX,bomb.getPosY()-camera.posY);
				    	}
				    	break;
					case 4:
						if(enemyShots[drawOrder[i][1]].alive){
							enemyShots[drawOrder[i][1]].draw(g,enemyShots[drawOrder[i][1]].getPosX()-camera.posX,enemyShots[drawOrder[i][1]].getPosY()-camera.posY);
						}
						break;
					case 5:
						if(effects[drawOrder[i][1]].active){
							effects[drawOrder[i][1]].draw(g,effects[drawOrder[i][1]].getPosX()-camera.posX,effects[drawOrder[i][1]].getPosY()-camera.posY);
						}
						break;
	    		}		
	    	}
    	}
    	// Sky tiles are drawn after the sorted layer, so they cover every sprite.
    	if(level.layerCount>2){
    		//if there are more than two layers to draw, draw one set of tiles above all sprites
	    	for(int i=0;i<level.skyTiles.length;i++){
		    	if(level.skyTiles[i][2]>=camera.posY-level.drawMarginY){
		    		if(level.skyTiles[i][2]<=camera.posY+camera.height){
		    			if(level.skyTiles[i][1]>=camera.posX-level.drawMarginX&&level.skyTiles[i][1]<=camera.posX+camera.width){
				    		switch(level.skyTiles[i][3]){
					    		case 0:
					    			g.drawImage(level.tileImages[level.skyTiles[i][0]],level.skyTiles[i][1]-camera.posX,level.skyTiles[i][2]-camera.posY,0);
					    			break;
					    		case 1:
					    			g.drawRegion(level.tileImages[level.skyTiles[i][0]],0,0,(level.tileImages[level.skyTiles[i][0]]).getWidth(),level.tileImages[level.skyTiles[i][0]].getHeight(),Sprite.TRANS_MIRROR,level.skyTiles[i][1]-camera.posX,level.skyTiles[i][2]-camera.posY,0);
					    			break;
					    		case 2:
					    			g.drawRegion(level.tileImages[level.skyTiles[i][0]],0,0,(level.tileImages[level.skyTiles[i][0]]).getWidth(),level.tileImages[level.skyTiles[i][0]].getHeight(),Sprite.TRANS_MIRROR_ROT180,level.skyTiles[i][1]-camera.posX,level.skyTiles[i][2]-camera.posY,0);
					    			break;
					    		case 3:
					    			g.drawRegion(level.tileImages[level.skyTiles[i][0]],0,0,(level.tileImages[level.skyTiles[i][0]]).getWidth(),level.tileImages[level.skyTiles[i][0]].getHeight(),Sprite.TRANS_ROT180,level.skyTiles[i][1]-camera.posX,level.skyTiles[i][2]-camera.posY,0);
					    			break;
					    	}
		    			}
		    		}
		    	}
	    	}
    	}
    	g.setColor(0);
    	g.drawRect(camera.offsetX,camera.offsetY,camera.width,camera.height);
    }
    
    /**
     * Edges are inclusive, so a block touching the view border counts as in view.
     */
    private boolean isInView(int x, int y, int w, int h) {
        if(y + h >= camera.getPosY() && y <= camera.getPosY() + camera.getHeight()
                && x + w >= camera.getPosX() && x <= camera.getPosX() + camera.getWidth()) {
            return true;
        }
        return false;
    }
}
