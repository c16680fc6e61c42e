// Part of the AMap SDK stand-in (not an SDK class): the plain view of SupportMapFragment. It draws
// a light ground, the lines and the marker icons around the camera, and pans the camera on drag.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.HashMap;
import java.util.Map;

class MapCanvas extends View {
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Bitmap> icons = new HashMap<>();
    private float lastX, lastY;
    private boolean dragged;

    MapCanvas(Context context, AMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(0xFFF2EFE9);
    }

    private float sx(LatLng p) {
        return (float) ((AMap.x(p.longitude) - AMap.x(map.getCameraPosition().target.longitude)) * map.worldSize()
                + getWidth() / 2f);
    }

    private float sy(LatLng p) {
        return (float) ((AMap.y(p.latitude) - AMap.y(map.getCameraPosition().target.latitude)) * map.worldSize()
                + getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.lines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                if (path.isEmpty()) {
                    path.moveTo(sx(p), sy(p));
                } else {
                    path.lineTo(sx(p), sy(p));
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : map.markers) {
            if (m.getPosition() == null) {
                continue;
            }
            Bitmap icon = m.getIcon() == null ? null : icon(m.getIcon().getResourceId());
            if (icon == null) {
                paint.setColor(0xFFE53935);
                canvas.drawCircle(sx(m.getPosition()), sy(m.getPosition()), 12, paint);
            } else {
                canvas.drawBitmap(icon, sx(m.getPosition()) - m.getAnchorU() * icon.getWidth(),
                        sy(m.getPosition()) - m.getAnchorV() * icon.getHeight(), paint);
            }
        }
        // logo position: 0 bottom left, 1 bottom centre, 2 bottom right
        int logo = map.getUiSettings().logoPosition;
        paint.setColor(0xFF888888);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(logo == 1 ? Paint.Align.CENTER : logo == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        canvas.drawText("地图", logo == 1 ? getWidth() / 2f : logo == 2 ? getWidth() - 8 : 8, getHeight() - 8, paint);
    }

    private Bitmap icon(int resourceId) {
        if (!icons.containsKey(resourceId)) {
            icons.put(resourceId, BitmapFactory.decodeResource(getResources(), resourceId));
        }
        return icons.get(resourceId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!map.getUiSettings().gesturesEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                CameraPosition c = map.getCameraPosition();
                double world = map.worldSize();
                double x = AMap.x(c.target.longitude) - (event.getX() - lastX) / world;
                double y = AMap.y(c.target.latitude) - (event.getY() - lastY) / world;
                map.setCamera(new CameraPosition(new LatLng(AMap.lat(y), AMap.lng(x)), c.zoom), false);
                dragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    map.cameraStopped();
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
