#!/usr/bin/env bash
# Run by mvn before compiling: fetches the Android libraries of libs.txt (whose AARs Maven cannot
# resolve by itself), unpacks their classes onto the class path, and has aapt make the resource
# APK and the R classes that Robolectric and javac read.
set -e
mkdir -p "$(dirname "$0")/target" && cd "$(dirname "$0")/target"
rm -rf aar r && mkdir -p libs aar r classes test-classes/com/android/tools
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>t</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v t s; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < ../libs.txt
  echo '</dependencies></project>'; } > libs-pom.xml
mvn -q -B -f libs-pom.xml dependency:copy-dependencies -DoutputDirectory=libs "-Dmaven.repo.local=$1"
packages=com.radio.padang res=
while IFS=: read -r g a v t s; do
  out=classes; [ "$s" = test ] && out=test-classes
  if [ "$t" = jar ]; then unzip -qo "libs/$a-$v.jar" -x 'META-INF/*' -d $out; continue; fi
  unzip -qo "libs/$a-$v.aar" -d "aar/$a"
  unzip -qo "aar/$a/classes.jar" -d $out || true   # an empty classes.jar makes unzip exit 1
  [ -d "aar/$a/res" ] && res="$res -S aar/$a/res"
  [ -s "aar/$a/R.txt" ] && packages="$packages:$(grep -o 'package="[^"]*"' "aar/$a/AndroidManifest.xml" | cut -d'"' -f2)"
done < ../libs.txt
# aapt v1 reads neither of aapt2's <id name=…/> and format= on android: attributes, nor forward @id/ references
find aar -path '*/res/values*/*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find aar -path '*/res/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -J r -F app.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.radio.padang\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$(realpath app.apk)" > test-classes/com/android/tools/test_config.properties
