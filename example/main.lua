-- A Corona app's use of micBlow: listen, read the loudness, stop.
micBlow.start()
print("micBlow volume: " .. tostring(micBlow.getVolume()))
micBlow.stop()

-- A Corona app's use of the camera plugin.
local cam = require "plugin.androidCameraView"
local view = cam.newView{x = 160, y = 240, width = 320, height = 240, frontCamera = false}
print("view: " .. view.x .. "," .. view.y .. " " .. view.width .. "x" .. view.height)
local previewHeight, previewWidth = cam.getCameraSize()
print("camera size: " .. tostring(previewHeight) .. " x " .. tostring(previewWidth))
print("has flash: " .. tostring(cam.hasFlash()))
cam.enableFlash(true)
view:setRotation(90)
local path = "target/photo.jpg"
cam.capturePhoto(path, function(event)
    print("capturePhoto " .. event.name .. ": " .. event.status .. ", written to " .. path)
end, 90)
view:destroy()
