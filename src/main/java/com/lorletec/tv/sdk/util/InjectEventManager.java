package com.lorletec.tv.sdk.util;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 事件注入类，多点触控!
 * 最多支持8点同时操作
 *
 */
@SuppressLint({ "Recycle", "UseSparseArrays" })
public class InjectEventManager {
	private static InjectEventManager injectEventManager;
	private Map<Integer,Integer> id_indexs = new HashMap<Integer, Integer>();
	private Map<Integer,MotionEvent.PointerCoords> id_Coords = new HashMap<Integer, MotionEvent.PointerCoords>();
	private List<Integer> ids = new ArrayList<Integer>();
	private Instrumentation instrumentation;
	
	public static final int MAX_POINTER_COUNT = 8;//最大支持的触控点
	
	private Object inputManager;
	private Method injectInputEvent;
	
	private InjectEventManager(){
		instrumentation = new Instrumentation();
	}
	
	public void clear(){
		id_indexs.clear();
		ids.clear();
		id_Coords.clear();
	}
	
	public static InjectEventManager getInstance(){
		if(injectEventManager == null){
			injectEventManager = new InjectEventManager();
		}
		return injectEventManager;
	}
	
	/**
	 * 固定返回0
	 * @param index
	 * @return
	 */
	public int getRightID(int index){
	    return 0;
	}
	
	/**
	 * 鼠标点击
	 * @param x
	 * @param y
	 */
	public void mouseClick(float x,float y){
		if(ids.size() == 0){
			long downTime;
			long eventTime;
			
			downTime = SystemClock.uptimeMillis();
			eventTime = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
			sendPointerSync(event);
			
			downTime = SystemClock.uptimeMillis();
			eventTime = SystemClock.uptimeMillis();
			event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
			sendPointerSync(event);
		}else{
			int index = new Random().nextInt(MAX_POINTER_COUNT) + MAX_POINTER_COUNT;
			injectEvent(MotionEvent.ACTION_DOWN, x, y, index);
			injectEvent(MotionEvent.ACTION_UP, x, y, index);
		}
	}
	
	/**
	 * 注入事件
	 * @param action	需要注入的事件类型
	 * @param x			X坐标
	 * @param y			Y坐标
	 * @param index		事件的索引
	 */
	public void injectEvent(int action,float x,float y,int index){
		if(action > 3){
			return;
		}
		//如果索引池里的索引数已达最大索引，当新索引的事件进来如果不是移动事件，则舍弃
		if(action != MotionEvent.ACTION_MOVE && !id_indexs.containsValue(index) &&
				id_indexs.size() >= MAX_POINTER_COUNT){
			DWBLOG.e("event count >"+MAX_POINTER_COUNT+",error!");
			return;
		}
		Integer id = 0;
		//非DOWN事件，即原有事件,直接取ID尽心注入
		if(action != MotionEvent.ACTION_DOWN){
			Set<Integer> keys = id_indexs.keySet();
			Integer keyValue = null;
			for(Integer key : keys){
				if(id_indexs.get(key) == index){
					keyValue = key;
				}
			}
			if(keyValue != null){
			    //刷新坐标
			    MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
				pc.x = x;
				pc.y = y;
				id_Coords.put(keyValue, pc);
				
				id = keyValue;
			}
		}
		//有了不能再new PointerCoords
		if(action == MotionEvent.ACTION_DOWN && 
				!id_indexs.containsValue(index)){
			int temp_id = 0;
			int size = ids.size();
			//如果池子为空，直接放入0递增
			if(size == 0){
				temp_id = 0;
				ids.add(temp_id);
			}else{
				//如果首位ID大于0,就把首位索引的前一个索引加入索引池，保持首位始终为0
				temp_id = ids.get(0);
				if(temp_id>0){
					temp_id = 0;
					ids.add(0,temp_id);
				}else{
					//找之间的间隙决定放在什么位置
					int temp = -1;
					for(Integer i : ids){
						if((i - temp) > 1){
							temp_id = temp + 1;
							break;
						}
						temp = i;
						temp_id = i;
					}
					//如果都没发现，则默认递增
					if(temp_id == ids.get(ids.size()-1)){
						temp_id = temp_id +1 ;
					}
					ids.add(temp_id,temp_id);
				}
			}
			id = temp_id;
			MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
			pc.x = x;
			pc.y = y;
			id_Coords.put(id, pc);
			id_indexs.put(id, index);
		}
		
		MotionEvent event = createEvent(action, id, index);
		toInject(event);
		if(action == MotionEvent.ACTION_UP){
			Set<Integer> keys = id_indexs.keySet();
			Integer keyValue = null;
			for(Integer key : keys){
				if(id_indexs.get(key) == index){
					keyValue = key;
					break;
				}
			}
			if(keyValue != null){
				ids.remove(keyValue);
				id_indexs.remove(keyValue);
				id_Coords.remove(keyValue);
			}
		}
	}

	/**
	 * 生成事件
	 * @param action
	 * @param currentId
	 * @param index
	 * @return
	 */
	private MotionEvent createEvent(int action, int currentId,int index) {
		long downTime;
		long eventTime;
		MotionEvent event = null;
		
		int pointerCount = ids.size();
		if(pointerCount<1){
			DWBLOG.e("point is zero!");
			return event;
		}
		downTime = SystemClock.uptimeMillis();
		eventTime = SystemClock.uptimeMillis();

		MotionEvent.PointerProperties[] pps = new MotionEvent.PointerProperties[pointerCount];
		MotionEvent.PointerCoords[] pcs = new MotionEvent.PointerCoords[pointerCount];
		int current_id_position = 0;
		for (int i = 0; i < pointerCount; i++) {
			int temp_id = ids.get(i);
			MotionEvent.PointerProperties temp = new MotionEvent.PointerProperties();
			temp.id = temp_id;
			// 触屏
			temp.toolType = MotionEvent.TOOL_TYPE_FINGER;
			pps[i] = temp;
			pcs[i] = id_Coords.get(temp_id);
			if(temp_id==currentId){
				current_id_position = i;
			}
		}
		if(action == MotionEvent.ACTION_DOWN) {
            if (pointerCount > 1) {
                action = MotionEvent.ACTION_POINTER_DOWN | (current_id_position<<MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
        }else if(action == MotionEvent.ACTION_UP){
			if(current_id_position == 0){
				if(pointerCount > 1){
					action = MotionEvent.ACTION_POINTER_UP;
				}else{
					action = MotionEvent.ACTION_UP;
				}
			}else{
				action = MotionEvent.ACTION_POINTER_UP | (current_id_position<<MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			}
		}
		event = MotionEvent.obtain(downTime, eventTime, action,
				pointerCount, pps, pcs, 0, 0, 1.0f, 1.0f, 0, 0,
				0, 0);
		return event;
	}

	/**
	 * 注入事件
	 * @param motionEvent
	 */
	private void toInject(MotionEvent motionEvent) {
		if (motionEvent != null) {
			realInject(motionEvent);
			motionEvent.recycle();
		}
	}
	
	//注入事件(dispatch门派)
	private void sendPointerSync(MotionEvent motionEvent){
		try {
			instrumentation.sendPointerSync(motionEvent);
		} catch (Exception e) {
			DWBLOG.e(e.getMessage());
		}
	}
	
	//注入事件（inputmanager门派）
	private void realInject(final MotionEvent motionEvent){
		if(injectInputEvent == null){
			Class<?> im = InputManager.class;
			try {
				Method getInstance = im.getMethod("getInstance");
				inputManager = getInstance.invoke(null);
				injectInputEvent = im.getMethod("injectInputEvent",InputEvent.class,Integer.TYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(injectInputEvent != null){
			try {
				motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
				injectInputEvent.invoke(inputManager, motionEvent, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
