# Run by Maven (sh build-android.sh JAVA_HOME): AAR classes, R, app.apk, libchats-native.so, Robolectric config.
set -e
cd target
res= pkgs=com.chat.newzealanddating
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res="$res -S $d/res"
  fi
  [ ! -s "$d/R.txt" ] || pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -J r -F app.apk
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o libchats-native.so ../src/main/cpp/chats_native.c
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.chat.newzealanddating\n' \
  "$PWD/app.apk" "$(cd .. && pwd)/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
