-- A Corona app's use of micBlow: listen, read the loudness, stop.
micBlow.start()
print("micBlow volume: " .. tostring(micBlow.getVolume()))
micBlow.stop()
