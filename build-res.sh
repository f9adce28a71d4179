#!/usr/bin/env bash
# Run by Maven: unpacks the AARs in target/aars onto the class paths, patches their res/ for Debian's
# aapt (v1), makes R, the resource APK, Robolectric's test config and the server stand-in's keystore.
set -e
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for f in $t/aars/main/*.aar $t/aars/test/*.aar; do
  [ -e "$f" ] || continue
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  out=$t/classes
  case $f in */test/*) out=$t/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -qo "$j" -d $out
  done
done
res='' packages=''
for d in $t/aar/*; do
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3?
  find "$d"/res -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=("[^"]*")\/>/<item type="id" name=\1\/>/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<dimen name=("[^"]*")>([0-9.]+%)<\/dimen>/<item name=\1 type="dimen" format="fraction">\2<\/item>/g' {} +
  find "$d"/res -path '*/values*' -prune -o -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res="$res -S $d/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages com.veltalio$packages -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.veltalio\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
[ -e $t/stub.p12 ] || keytool -genkeypair -storetype PKCS12 -keystore $t/stub.p12 -storepass changeit \
  -alias localhost -keyalg RSA -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1
