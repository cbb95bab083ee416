#!/usr/bin/env bash
# 构建插件与 QQ 替身 (stubs/), 在 console/ 下启动 Mirai Console (参数原样传入, 例如 --no-console)
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B -f stubs/pom.xml package
mvn -q -B dependency:build-classpath -Dmdep.excludeArtifactIds=hutool-all -Dmdep.outputFile=target/console.cp
mkdir -p console/plugins
cp target/HuYanBoot-0.1.0.jar stubs/target/qq-stub-0.1.0.jar console/plugins/
cd console
exec java -Dmirai.console.skip-end-user-readme -cp "$(cat ../target/console.cp)" \
    net.mamoe.mirai.console.terminal.MiraiConsoleTerminalLoader "$@"
